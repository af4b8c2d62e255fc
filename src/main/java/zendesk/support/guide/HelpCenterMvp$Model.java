/*
 * Declares a settings fetch and a text search narrowed by category, section and label lists, each
 * handing its result to the given callback.
 */
package zendesk.support.guide;

import java.util.List;

import pa.f_2;

public interface HelpCenterMvp$Model {
    void getSettings(f_2 callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labelNames, f_2 callback);
}
