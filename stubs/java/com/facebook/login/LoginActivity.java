// Stand-in for the Facebook SDK's login screen: the user types an account id and taps "Log in",
// which returns RESULT_OK with LoginManager.EXTRA_USER_ID; Back returns RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class LoginActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final EditText userId = new EditText(this);
        userId.setHint("User id");
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String id = userId.getText().toString().trim();
                if (id.isEmpty())
                    return;
                setResult(RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, id));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(userId);
        layout.addView(login);
        setContentView(layout);
    }
}
