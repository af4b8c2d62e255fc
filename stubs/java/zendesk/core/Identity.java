// Stand-in for the Zendesk SDK's Identity: what Zendesk.setIdentity takes (JWT or anonymous).
package zendesk.core;

public interface Identity {
}
