/*
 * Runs a screen that changes a four-digit passcode, one digit per box across three rows of four
 * boxes. Each box's watcher moves focus to the next box and, on the fourth box of a row, rebuilds
 * that row's joined string (pass, newpass or conpass). The new and confirm rows are shown only
 * after the current code matches the stored pin. The button handler then checks those strings and
 * calls changePin, which sends the confirmed code in a GET request. Only a reply whose status is
 * "Success" saves the new pin locally and closes the screen.
 */
package com.privalix.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privalix.helper.AlertMessages;
import com.privalix.helper.Config;
import com.privalix.helper.PreferenceManager;
import com.privalix.helper.Utils;
import com.privalix.objects.MessageInfo;
import com.privalix.objects.PinRep;

import com.github.kittinunf.fuel.Fuel;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.ResponseHandler;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.fuel.core.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class ChangePassCodeActivity  extends AppCompatActivity {
    EditText etPin;
    EditText etPass1, etPass2, etPass3, etPass4,
            etNewPass1, etNewPass2, etNewPass3, etNewPass4,
            etConPass1, etConPass2, etConPass3, etConPass4;
    Button btnChangePassCode;
    LinearLayout llNewPin, llConfPin;

    /**
     * Joined digits of each row, rebuilt only when that row's fourth box changes; they stay empty
     * until then, so the button check sees length zero for an untouched row.
     */
    String pass = "", newpass = "", conpass = "";
    Toolbar toolbar;
    public ArrayList<MessageInfo> data = new ArrayList<MessageInfo>();
    /**
     * Request headers; put replaces the value under the same key, so repeated attempts never add
     * duplicate entries.
     */
    HashMap<String, String> headers = new HashMap<String, String>();
    /**
     * Set in changePin just before the request is sent and read by both response callbacks, so it
     * is always assigned by the time they run.
     */
    ProgressDialog pd;
    AlertMessages altmessage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any stored-pin access, which the watchers and the response handler rely on
        // later.
        PreferenceManager.init(this);
        altmessage = new AlertMessages(this);
        setContentView(R.layout.activity_changepin);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.changepasscode));
        llNewPin = (LinearLayout) findViewById(R.id.llNewpin);
        llConfPin = (LinearLayout) findViewById(R.id.llConfPin);
        btnChangePassCode = (Button) findViewById(R.id.btnChangPasscode);
        etPass1 = (EditText) findViewById(R.id.etPass1);
        etPass2 = (EditText) findViewById(R.id.etPass2);
        etPass3 = (EditText) findViewById(R.id.etPass3);
        etPass4 = (EditText) findViewById(R.id.etPass4);
        etNewPass1 = (EditText) findViewById(R.id.etNewPass1);
        etNewPass2 = (EditText) findViewById(R.id.etNewPass2);
        etNewPass3 = (EditText) findViewById(R.id.etNewPass3);
        etNewPass4 = (EditText) findViewById(R.id.etNewPass4);
        etConPass1 = (EditText) findViewById(R.id.etConPass1);
        etConPass2 = (EditText) findViewById(R.id.etConPass2);
        etConPass3 = (EditText) findViewById(R.id.etConPass3);
        etConPass4 = (EditText) findViewById(R.id.etConPass4);

        // Every box gets its own masking instance so the typed digit is drawn as an asterisk.
        etPass1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etPass2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etPass3.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etPass4.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        etNewPass1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etNewPass2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etNewPass3.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etNewPass4.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        etConPass1.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etConPass2.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etConPass3.setTransformationMethod(new AsteriskPasswordTransformationMethod());
        etConPass4.setTransformationMethod(new AsteriskPasswordTransformationMethod());

        // Each watcher keeps a reference to its own box, so the shared onTextChanged can tell the
        // boxes apart by id.
        etPass1.addTextChangedListener(new MyTextWatcher(etPass1));
        etPass2.addTextChangedListener(new MyTextWatcher(etPass2));
        etPass3.addTextChangedListener(new MyTextWatcher(etPass3));
        etPass4.addTextChangedListener(new MyTextWatcher(etPass4));

        etNewPass1.addTextChangedListener(new MyTextWatcher(etNewPass1));
        etNewPass2.addTextChangedListener(new MyTextWatcher(etNewPass2));
        etNewPass3.addTextChangedListener(new MyTextWatcher(etNewPass3));
        etNewPass4.addTextChangedListener(new MyTextWatcher(etNewPass4));

        etConPass1.addTextChangedListener(new MyTextWatcher(etConPass1));
        etConPass2.addTextChangedListener(new MyTextWatcher(etConPass2));
        etConPass3.addTextChangedListener(new MyTextWatcher(etConPass3));
        etConPass4.addTextChangedListener(new MyTextWatcher(etConPass4));


        btnChangePassCode.setOnClickListener(onclicklistenerbtnChangePassCode);
    }

    /**
     * Checks run in order: match, then length, then connectivity. Example: pass "1234", newpass
     * "5678", conpass "5678" passes every test and calls changePin. With conpass "567" against
     * newpass "5678", the mismatch branch clears both new-code rows.
     */
    View.OnClickListener onclicklistenerbtnChangePassCode = new View.OnClickListener() {
        public void onClick(View v) {
                if (conpass.equals(newpass)) {
                    // Since conpass already equals newpass here, a four-digit newpass means
                    // conpass is four digits too. Only the two length-four tests decide the
                    // outcome.
                    if (conpass.length() > 0 && pass.length() > 0 && pass.length()==4 && newpass.length() > 0 && newpass.length()==4) {
                        if (Utils.isInternetConnected(ChangePassCodeActivity.this)) {
                            changePin();
                        } else {
                            altmessage.showErrornInConnection();
                        }
                    } else {
                        // Reached for any row that is partly filled, including a current code with
                        // fewer than four digits.
                        Toast.makeText(ChangePassCodeActivity.this, "Passcode can not be blank", Toast.LENGTH_LONG).show();
                        etNewPass1.requestFocus();
                    }
                } else {
                    Toast.makeText(ChangePassCodeActivity.this, "Passcode does not match", Toast.LENGTH_LONG).show();
                    // When the fourth box of each row held a digit, clearing it fires that box's
                    // watcher. The watcher then rebuilds newpass or conpass from the now empty
                    // boxes.
                    etNewPass1.getText().clear();
                    etNewPass2.getText().clear();
                    etNewPass3.getText().clear();
                    etNewPass4.getText().clear();

                    etConPass1.getText().clear();
                    etConPass2.getText().clear();
                    etConPass3.getText().clear();
                    etConPass4.getText().clear();
                    etNewPass1.requestFocus();
                }
        }
    };


    private  void changePin(){
        // Shown before the request starts; both callbacks dismiss it only if it is still showing.
        pd = ProgressDialog.show(this, "", "Please wait...");
        headers.put("x-api-key","YOUR_API_KEY");
        // The URL is the configured base, then the stored mobile number, then "/updatepin" with
        // the confirmed code as the pin query parameter. The null argument passes no separate
        // parameter list.
        Fuel.INSTANCE.get(Config.URL_AWS +PreferenceManager.getMobile()  + "/updatepin?pin="+conpass, null)
                .header(headers).responseString(new ResponseHandler<String>() {
            // Network or HTTP errors land here; the stored pin stays as it was.
            @Override
            public void failure(@NotNull Request request, @NotNull Response response, @NotNull FuelError fuelError) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                Toast.makeText(ChangePassCodeActivity.this,"Pin not Updated",Toast.LENGTH_LONG).show();
            }

            @Override
            public void success(@NotNull Request request, @NotNull Response response, String s) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // The TypeToken supplies the target type so Gson maps the reply body onto a
                // PinRep.
                Type type = new TypeToken<PinRep>() {
                }.getType();
                PinRep pinRep = new Gson().fromJson(s, type);
                // Only an exact "Success" status counts. The local pin and the verified flag
                // change only after the server accepts the code, so a rejected change leaves the
                // old pin in place.
                if(pinRep.Status.equals("Success")) {
                    PreferenceManager.setPin(conpass);
                    PreferenceManager.setIsVarified("1");
                    Toast.makeText(ChangePassCodeActivity.this,"Passcode changed successfully",Toast.LENGTH_LONG).show();
                    finish();
                }else{
                    Toast.makeText(ChangePassCodeActivity.this,"Pin not Updated",Toast.LENGTH_LONG).show();
                }
            }
        });
    }



    /**
     * Returning true makes the inflated menu visible in the toolbar.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        // this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        switch (item.getItemId()) {
            // The toolbar's up arrow arrives with this id because the home button was enabled in
            // onCreate.
            case android.R.id.home:
                finish(); // close this activity and return to preview activity (if there is any)
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Swaps the default password display for one that draws every character as '*'. The real text
     * itself is never changed.
     */
    public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                // The wrapped text is kept only so length and subSequence can defer to it.
                mSource = source; // Store char sequence
            }

            /**
             * Every position reads as '*', whatever digit is stored there.
             */
            public char charAt(int index) {
                return '*';
            }

            public int length() {
                // Reports the real length, so the box shows one asterisk per typed character.
                return mSource.length(); // Return default
            }

            public CharSequence subSequence(int start, int end) {
                // Hands back the real characters for the requested range, not asterisks.
                return mSource.subSequence(start, end); // Return default
            }
        }
    }


    /**
     * One watcher per box. All work happens in onTextChanged, which runs after the edit has been
     * applied, so getText already holds the new content.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (view.getId()) {
                case R.id.etPass1:
                    // Focus advances only when the box holds exactly one character. Deleting the
                    // digit leaves focus where it is.
                    if (etPass1.getText().toString().length() == 1)
                    {
                        etPass2.requestFocus();

                    }
                    break;
                case R.id.etPass2:
                    if (etPass2.getText().toString().length() == 1)
                    {
                        etPass3.requestFocus();
                    }
                    break;
                case R.id.etPass3:
                    if (etPass3.getText().toString().length() == 1)
                    {
                        etPass4.requestFocus();
                    }
                    break;
                case R.id.etPass4:
                        // The row is rebuilt on every change to the fourth box, including when
                        // that box is cleared.
                        pass=etPass1.getText().toString()+
                                etPass2.getText().toString()+
                                etPass3.getText().toString()+
                                etPass4.getText().toString();
                   // Example: stored pin "1234" and typed 1, 2, 3, 4 give pass "1234", which
                   // reveals the new and confirm rows. Typed 1, 2, 3, 5 gives a four-character
                   // mismatch, so the row is cleared and a toast shown. Deleting the fourth digit
                   // gives "123", and neither branch runs.
                   if(pass.equals(PreferenceManager.getPin())) {
                       llNewPin.setVisibility(View.VISIBLE);
                       llConfPin.setVisibility(View.VISIBLE);
                       etNewPass1.requestFocus();
                   }else if(pass.length()==4){
                        // Clearing etPass4 re-enters this case with no digits, and the length test
                        // then stops the clearing from repeating.
                        etPass1.getText().clear();
                       etPass2.getText().clear();
                       etPass3.getText().clear();
                       etPass4.getText().clear();
                       etPass1.requestFocus();
                       Toast.makeText(ChangePassCodeActivity.this,"Wront Passcode",Toast.LENGTH_LONG).show();

                   }

                    break;
                case R.id.etNewPass1:
                    if (etNewPass1.getText().toString().length() == 1)
                    {
                        etNewPass2.requestFocus();

                    }
                    break;
                case R.id.etNewPass2:
                    if (etNewPass2.getText().toString().length() == 1)
                    {
                        etNewPass3.requestFocus();
                    }
                    break;
                case R.id.etNewPass3:
                    if (etNewPass3.getText().toString().length() == 1)
                    {
                        etNewPass4.requestFocus();
                    }
                    break;
                case R.id.etNewPass4:
                    newpass=etNewPass1.getText().toString()+
                            etNewPass2.getText().toString()+
                                etNewPass3.getText().toString()+
                                etNewPass4.getText().toString();
                    // A new code equal to the stored pin is rejected before the length test, so a
                    // reused code never moves focus to the confirmation row.
                    if(newpass.equals(PreferenceManager.getPin())){
                        Toast.makeText(ChangePassCodeActivity.this,"Old Passcode can not be used",Toast.LENGTH_LONG).show();
                        etNewPass1.getText().clear();
                        etNewPass2.getText().clear();
                        etNewPass3.getText().clear();
                        etNewPass4.getText().clear();
                        etNewPass1.requestFocus();

                    }else if(newpass.length()==4) {
                        // Focus jumps to the confirmation row only once the new code has all four
                        // digits.
                        etConPass1.requestFocus();
                    }
                    break;
                case R.id.etConPass1:
                    if (etConPass1.getText().toString().length() == 1)
                    {
                        etConPass2.requestFocus();

                    }
                    break;
                case R.id.etConPass2:
                    if (etConPass2.getText().toString().length() == 1)
                    {
                        etConPass3.requestFocus();
                    }
                    break;
                case R.id.etConPass3:
                    if (etConPass3.getText().toString().length() == 1)
                    {
                        etConPass4.requestFocus();
                    }
                    break;
                case R.id.etConPass4:
                    // Only joins the digits; comparing them with newpass happens later, when the
                    // button is pressed.
                    conpass=etConPass1.getText().toString()+
                            etConPass2.getText().toString()+
                            etConPass3.getText().toString()+
                            etConPass4.getText().toString();
                    break;
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

}
