package com.mitatec.pregnancy.contactology;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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
    // Email and names are URL-encoded. The postal code is appended as given.
    builder.append(Uri.encode(email));
    builder.append("&lid=31&first_name=");
    //firstName, if it is composed, has to have all the blanks substituted by the %20 character sequence
    builder.append(Uri.encode(firstName));
    builder.append("&last_name=");
    builder.append(Uri.encode(lastName));
    builder.append("&Zip=");
    //Beware, this has to be a postal code, and it is not necessarily numeric
    builder.append(postalCode);
    builder.append("&Signup_App=AndroidMyPregnancy");
    return builder;
  }

  @Override
  protected Void doInBackground(Void... params) {
    Log.i("pregnancy-tools", "Sending data to contactology...");
    try {
      // The flags below are written only if the request did not throw. After an IOException they
      // stay unset.
      sendToContactology(builder);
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
  
  private void sendToContactology(StringBuilder builder) throws IOException {
    HttpGet get = new HttpGet(builder.toString());
    HttpClient httpclient = new DefaultHttpClient();
    // The response is neither read nor checked, so any status counts as sent. Shutting down the
    // connection manager releases its connection.
    httpclient.execute(get);
    httpclient.getConnectionManager().shutdown();
  }

}
