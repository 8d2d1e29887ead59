package com.selnobex.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AboutClickListener;
import unnamed.BaseActivity;

/**
 * About & Help Activity.
 * Info page showing the support email, the version and a cast option.
 */
public class AboutActivity extends BaseActivity {

  // Entry points used by the click listeners
  public static void onEmailClicked(AboutActivity activity, View view) {
    activity.sendEmail(view);
  }

  public static void onMiracastClicked(AboutActivity activity, View view) {
    activity.showMiracast(view);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);

    // Set version
    TextView versionText = findViewById(R.id.versionText);
    if (versionText != null) {
      versionText.setText(
          "Version " + BuildConfig.VERSION_NAME
      );
    }

    // Email click
    View emailCard = findViewById(R.id.cardEmail);

    // Miracast button
    Button miracastButton = findViewById(R.id.miracastButton);

    emailCard.setOnClickListener(new AboutClickListener(this, 0));
    miracastButton.setOnClickListener(new AboutClickListener(this, 1));
  }

  private void sendEmail(View v) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("mailto:support@mail.example"));
    intent.putExtra(Intent.EXTRA_SUBJECT, "Selnobex Support");
    try {
      startActivity(Intent.createChooser(intent, "Send email..."));
    } catch (Exception e) {
      // Fallback: open in browser
      try {
        startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://mail.google.com/mail/?view=cm&fs=1"
                + "&to=support@mail.example&su=Selnobex+Support")));
      } catch (Exception ignored) {
        Toast.makeText(this,
            "Email: support@mail.example",
            Toast.LENGTH_LONG).show();
      }
    }
  }

  private void showMiracast(View v) {
    MiracastHelper.showMiracastDialog(this);
  }
}
