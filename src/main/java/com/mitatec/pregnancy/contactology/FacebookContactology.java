/*
 * Handles a JSON response string by reading the first name, last name and email from it and
 * starting a Contactology background task that sends them. The postal code is passed as an empty
 * string. Facebook errors are ignored.
 */
package com.mitatec.pregnancy.contactology;

import android.content.Context;

import com.mitatec.facebook.BaseRequestListener;
import com.mitatec.facebook.FacebookError;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookContactology extends BaseRequestListener {
  
  private Context mContext;

  public FacebookContactology(Context context) {
    mContext = context;
  }

  @Override
  public void onComplete(String response, Object state) {
    String firstName;
    String lastName;
    String email;
    // A missing key or malformed JSON raises JSONException, which is printed; any other exception
    // is swallowed. Either way no task starts.
    try {
      JSONObject json = new JSONObject(response);
      firstName = json.getString("first_name");
      lastName = json.getString("last_name");
      email = json.getString("email");
      StringBuilder builder = Contactology.buildContactologyString(firstName, lastName, email, "");
      new Contactology(mContext, builder).execute();
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (Exception e) {
      // handle any error - jump over
    }
  }

  @Override
  public void onFacebookError(FacebookError e, final Object state) {
  }
}
