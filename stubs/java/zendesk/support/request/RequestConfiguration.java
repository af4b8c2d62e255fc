// Stand-in for the Zendesk SDK's RequestConfiguration and its builder: config() copies the subject,
// custom fields and tags as they are at that moment.
package zendesk.support.request;

import java.util.ArrayList;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;

public class RequestConfiguration implements Configuration {
    private final String requestSubject;
    private final ArrayList<CustomField> customFields;
    private final ArrayList<String> tags;

    private RequestConfiguration(Builder b) {
        requestSubject = b.requestSubject;
        customFields = new ArrayList<>(b.customFields);
        tags = new ArrayList<>(b.tags);
    }

    public String getRequestSubject() {
        return requestSubject;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "Request(" + requestSubject + ", " + customFields + ", " + tags + ")";
    }

    /**
     * Has no withTicketForm, which the Zendesk SDK builder offers for a ticket form's id and its
     * fields.
     */
    public static class Builder {
        private String requestSubject;
        private List<CustomField> customFields = new ArrayList<>();
        private List<String> tags = new ArrayList<>();

        public Builder withRequestSubject(String subject) {
            requestSubject = subject;
            return this;
        }

        public Builder withCustomFields(List<CustomField> fields) {
            customFields = fields;
            return this;
        }

        public Builder withTags(List<String> tagList) {
            tags = tagList;
            return this;
        }

        public Configuration config() {
            return new RequestConfiguration(this);
        }
    }
}
