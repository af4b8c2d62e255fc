// Stand-in for the Zendesk SDK's HelpCenterConfiguration and its builder: the section ids to list
// articles for (empty: the whole help center); show() starts HelpCenterActivity with this config
// and the ones passed (see Configuration.EXTRA_CONFIGS).
package zendesk.support.guide;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;

public class HelpCenterConfiguration implements Configuration {
    private final ArrayList<Long> sectionIds;

    private HelpCenterConfiguration(List<Long> sectionIds) {
        this.sectionIds = new ArrayList<>(sectionIds);
    }

    public List<Long> getSectionIds() {
        return sectionIds;
    }

    @Override
    public String toString() {
        return "HelpCenter(sections " + sectionIds + ")";
    }

    public static class Builder {
        private List<Long> sectionIds = new ArrayList<>();

        public Builder withArticlesForSectionIds(Long... ids) {
            sectionIds = Arrays.asList(ids);
            return this;
        }

        public void show(Context context, Configuration... configs) {
            Configuration.show(context, HelpCenterActivity.class, new HelpCenterConfiguration(sectionIds), configs);
        }
    }
}
