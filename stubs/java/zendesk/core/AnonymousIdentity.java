// Stand-in for the Zendesk SDK's AnonymousIdentity and its Builder (name identifier only).
package zendesk.core;

public class AnonymousIdentity implements Identity {
    private final String nameIdentifier;

    private AnonymousIdentity(String nameIdentifier) {
        this.nameIdentifier = nameIdentifier;
    }

    public String getNameIdentifier() {
        return nameIdentifier;
    }

    @Override
    public String toString() {
        return "AnonymousIdentity(" + nameIdentifier + ")";
    }

    /**
     * Takes only a name, unlike the Zendesk SDK builder, which also takes an email identifier.
     */
    public static class Builder {
        private String nameIdentifier;

        public Builder withNameIdentifier(String name) {
            nameIdentifier = name;
            return this;
        }

        public AnonymousIdentity build() {
            return new AnonymousIdentity(nameIdentifier);
        }
    }
}
