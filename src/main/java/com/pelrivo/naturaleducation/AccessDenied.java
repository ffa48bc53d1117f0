/*
 * Handles a server reply that was not the expected data. If the reply contains "access denied" in
 * any letter case, it wipes the stored preferences, closes the current activity and opens SignIn
 * with a flag extra; otherwise it only shows a generic error toast.
 */
package com.pelrivo.naturaleducation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.Locale;

public class AccessDenied {

    private Context context;
    private String response;

    public AccessDenied(Context context,String response){
        this.response = response;
        this.context = context;
    }

    public void check(){


        // Lower-casing with a fixed English locale keeps the match independent of the device
        // language.
        if (response.toLowerCase(Locale.ENGLISH).contains("access denied")){


            // commit() writes synchronously, so the preferences are empty before SignIn starts.
            context.getSharedPreferences("CCSPreferences", Context.MODE_PRIVATE).edit().clear().commit();
            Intent intent = new Intent(context, SignIn.class);
                intent.putExtra("flag","true");
                ((AppCompatActivity)context).finish();
                context.startActivity(intent);


        }else {
            Toast.makeText(context,"Sorry, something went wrong",Toast.LENGTH_SHORT).show();
        }
    }
}
