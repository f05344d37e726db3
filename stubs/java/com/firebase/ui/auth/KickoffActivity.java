// Stand-in for FirebaseUI Auth's sign-in screen, answering AuthUI's sign-in intent (com.firebase.ui.auth.SIGN_IN) in
// its plainest form: a phone number field (android.R.id.edit) and a button (android.R.id.button1). The number is taken
// as confirmed (no SMS code goes out here); the result carries what IdpResponse.fromResultIntent reads, with an unsigned
// ID token made for that number.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class KickoffActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText number = new EditText(this);
        number.setId(android.R.id.edit);
        number.setHint("Phone number, e.g. +15551234567");
        number.setInputType(InputType.TYPE_CLASS_PHONE);
        Button verify = new Button(this);
        verify.setId(android.R.id.button1);
        verify.setText("Verify phone number");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = number.getText().toString().replaceAll("[\\s()-]", "");
                if (!phone.matches("\\+[1-9]\\d{6,14}")) {
                    number.setError("Enter the number with its country code, e.g. +15551234567");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("providerType", "phone").putExtra("phoneNumber", phone)
                        .putExtra("token", token(phone)));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(number);
        layout.addView(verify);
        setContentView(layout);
    }

    private static String token(String phone) {
        try {
            JSONObject claims = new JSONObject().put("iss", "firebase-auth").put("phone_number", phone).put("iat", System.currentTimeMillis() / 1000);
            Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
            return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
