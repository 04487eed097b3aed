package com.mitatec.pregnancy.contactology;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends the signup URL with one HTTP GET off the main thread and records success in the default
 * shared preferences.
 */
public class Contactology extends AsyncTask<Void, Void, Void> {
  private StringBuilder builder;
  private SharedPreferences prefs;
  
  public Contactology(Context ctx, StringBuilder builder) {
    this.builder = builder;
    this.prefs = PreferenceManager.getDefaultSharedPreferences(ctx);    
  }
  
  public static StringBuilder buildContactologyString(String firstName, String lastName, String email, String postalCode) {
    StringBuilder builder = new StringBuilder("http://server1.emailcampaigns.net/autoadd/?c=YOUR_CLIENT_CODE&email=");
    // Only spaces in the names are encoded. Email and postal code are appended as given.
    builder.append(email);
    builder.append("&lid=31&first_name=");
    //firstName, if it is composed, has to have all the blanks substituted by the %20 character sequence
    builder.append(firstName.replaceAll(" ", "%20"));
    builder.append("&last_name=");
    builder.append(lastName.replaceAll(" ", "%20"));
    builder.append("&Zip=");
    //Beware, this has to be a postal code, and it is not necessarily numeric
    builder.append(postalCode);
    builder.append("&Signup_App=AndroidMyPregnancy");
    return builder;
  }

  @Override
  protected Void doInBackground(Void... arg0) {
    Log.i("pregnancy-tools", "Sending data to contactology...");
    try {
      // The flags below are written only if the request did not throw. After an IOException they
      // stay unset.
      downloadContactologyImage(builder);
      SharedPreferences.Editor editor = prefs.edit();
      // Pregnancy app specific fields
      editor.putBoolean("already_sent_to_contactology", true);
      editor.putBoolean("ask_for_facebook", false);
      editor.commit();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  private void downloadContactologyImage(StringBuilder builder) throws IOException {
    HttpGet get = new HttpGet(builder.toString());
    HttpClient httpclient = new DefaultHttpClient();
    // The response is neither read nor checked, so any status counts as sent.
    httpclient.execute(get);
  }

}
