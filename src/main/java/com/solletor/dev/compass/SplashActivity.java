/*
 * Splash screen that waits one second, then starts MainActivity and finishes itself so Back does
 * not return to it.
 */
package com.solletor.dev.compass;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {


    Intent intent;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        intent=new Intent(SplashActivity.this,MainActivity.class);

            // Kept in a field so onDestroy can remove the delayed callback.
            handler=new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();


                }
            },1000);


    }

    @Override
    protected void onDestroy() {
        // Leaving within the first second cancels the pending start of MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
