/*
 * Declares two ways to load articles, by category, section and label lists or by one section item
 * plus labels, each reporting through a callback.
 */
package zendesk.support.guide;

import java.util.List;

import pa.f_2;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labelNames, f_2 callback);

    void getArticlesForSection(SectionItem sectionItem, String[] labelNames, f_2 callback);
}
