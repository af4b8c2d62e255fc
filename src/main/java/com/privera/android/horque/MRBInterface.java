package com.privera.android.horque;

import android.os.Bundle;

/**
 * A component that answers the engine's messages. Returns true when it consumed the message.
 */
public interface MRBInterface {
  boolean RespondToMessage(Bundle message);
}
