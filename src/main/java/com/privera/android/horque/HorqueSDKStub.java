/*
 * Implements MRBInterface with empty bodies, so passing this object in place of an implementation
 * adds no behaviour. Every lifecycle, back-press, broadcast and activity-result callback returns
 * at once, and OnBackPressed and RespondToMessage both return false for any input.
 */
package com.privera.android.horque;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HorqueSDKStub implements MRBInterface {
  public void OnCreate(HorqueActivity pActivity, Bundle pSavedInstanceState)
  {
  }
  
  public void OnStart()
  {
  }
  
  public void OnResume()
  {
  }
  
  public void OnPause()
  {
  }
  
  public void OnStop()
  {
  }
  
  public void OnDestroy()
  {
  }
  
  public void OnLowMemory()
  {
  }
  
  public boolean OnBackPressed()
  {
    return false;
  }
  
  public void OnBroadcastReceive(Context context, Intent intent)
  {
  }
  
  public void OnActivityResult(int pRequestCode, int pResultCode, Intent pData)
  {
  }

  @Override
  public boolean RespondToMessage(Bundle bundle)
  {
    return false;
  }
}
