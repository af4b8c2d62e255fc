// Stand-in for the Zendesk SDK's JwtIdentity: the user identifier a JWT is issued for.
package zendesk.core;

public class JwtIdentity implements Identity {
    private final String userIdentifier;

    public JwtIdentity(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    @Override
    public String toString() {
        return "JwtIdentity(" + userIdentifier + ")";
    }
}
