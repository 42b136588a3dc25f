/*
 * Decides on each call whether to show a rating dialog and builds that dialog, keeping its
 * counters and flags in the "app_rater" SharedPreferences file. showIfNeeded loads the counters
 * into static fields, advances them and calls showRateDialog on the first launch or when a day has
 * passed since the stored launch time. showRateDialog inflates the given layout and wires the
 * rating bar to updateRatingViews and the rate button to onSubmitClicked. onSubmitClicked reads
 * the static rateCount that only showIfNeeded loads. Both public methods cast the Context to
 * Activity, so callers must pass an Activity.
 */
package com.evdetor.earphonedisableheaset.RateUS;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evdetor.earphonedisableheaset.MainActivity;
import com.evdetor.earphonedisableheaset.R;

public class AppRater {

    /**
     * Allows at most five advances of launch_date_time per process; see the check below.
     */
    public static int dayCount = 1;
    /**
     * Filled from preferences by showIfNeeded only; if showRateDialog runs first, rateCount still
     * holds Java's default of 0.
     */
    public static int totalLaunchCount, neverCount, rateCount;
    public static Long firstLaunchTime, lastLaunchTime;
    /**
     * Holds the Context from the latest showIfNeeded call.
     */
    public static Context context;


    public static void showIfNeeded(final Context c, int layoutId, int Cancelid, int laterButtonId, int rateButtonId, String emailText) {
        context = c;

        final SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();


        // A missing key reads as 1, so the first call ever sees 1, stores 2 and shows the dialog
        // at once.
        totalLaunchCount = prefs.getInt("total_launch_count", 1);
        neverCount = prefs.getInt("never_count", 1);
        rateCount = prefs.getInt("rate_count", 1);


        // Returning here skips every write, so counters and times stop changing once this flag is
        // set.
        if (prefs.getBoolean("do_not_show_again", false)) {
            return;
        }

        firstLaunchTime = prefs.getLong("first_launch_date_time", 0);
        // Zero means the key was never stored; the new time is persisted by one of the commits
        // below.
        if (firstLaunchTime == 0) {
            firstLaunchTime = System.currentTimeMillis();
            editor.putLong("first_launch_date_time", firstLaunchTime);
        }


        lastLaunchTime = prefs.getLong("launch_date_time", 0);
        // dayCount is static and never saved, so it restarts at 1 with
        // each new process and only limits how many times one process advances launch_date_time.
        if ((System.currentTimeMillis() >= (lastLaunchTime + DateUtils.DAY_IN_MILLIS)) && (dayCount <= 5)) {
            editor.putLong("launch_date_time", System.currentTimeMillis());
            dayCount++;
        }


        // Only reads of 1 to 5 pass, and each one stores one more. After the stored count reaches
        // 6, this block is skipped on every later call and no dialog comes from here.
        if (totalLaunchCount <= 5) {
            if (editor != null) {
                editor.putInt("total_launch_count", totalLaunchCount + 1);
                editor.commit();
            }
            if (totalLaunchCount == 1) {
                showRateDialog(context, layoutId, Cancelid, laterButtonId, rateButtonId, emailText);
            } else {
                // This reads lastLaunchTime as it was before the update above. So the first call
                // at least 24 hours after the recorded time shows the dialog.
                if (System.currentTimeMillis() >= (lastLaunchTime + DateUtils.DAY_IN_MILLIS)) {
                    showRateDialog(context, layoutId, Cancelid, laterButtonId, rateButtonId, emailText);
                } else {
                    // When under a day has passed, this sets the MainActivity flag and finishes
                    // this activity together with those below it in the same task, instead of
                    // showing the dialog.
                    MainActivity.skipSplashDelay = true;
                    ((Activity) c).finishAffinity();

                }
            }
        }
        // Commits the first-launch and launch times even when the launch-count block was skipped.
        editor.commit();
    }


    /**
     * The rating is compared for exact equality with whole numbers. A fractional value such as 2.5
     * matches no branch and leaves the views as they were.
     */
    private static void updateRatingViews(ImageView ratingImage, TextView rate, RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating == 0) {
            ratingImage.setImageResource(R.drawable.emoji_3);
            rate.setBackgroundResource(R.drawable.unpressrate);
            rate.setTextColor(Color.parseColor("#000000"));
            rate.setText("Rate now");
        } else if (rating == 1) {
            ratingImage.setImageResource(R.drawable.emoji_1);
            rate.setBackgroundResource(R.drawable.ratebtnbg);
            rate.setTextColor(Color.parseColor("#FFFFFF"));
            rate.setText("Leave us some feedback");

        } else if (rating == 2) {
            ratingImage.setImageResource(R.drawable.emoji_2);
            rate.setBackgroundResource(R.drawable.ratebtnbg);
            rate.setTextColor(Color.parseColor("#FFFFFF"));
            rate.setText("Leave us some feedback");

        } else if (rating == 3) {

            ratingImage.setImageResource(R.drawable.emoji_3);
            rate.setBackgroundResource(R.drawable.ratebtnbg);
            rate.setTextColor(Color.parseColor("#FFFFFF"));
            rate.setText("Leave us some feedback");
        } else if (rating == 4) {

            ratingImage.setImageResource(R.drawable.emoji_4);
            rate.setBackgroundResource(R.drawable.ratebtnbg);
            rate.setTextColor(Color.parseColor("#FFFFFF"));
            rate.setText("Rate on google play");
        } else if (rating == 5) {
            ratingImage.setImageResource(R.drawable.emoji_5);
            rate.setBackgroundResource(R.drawable.ratebtnbg);
            rate.setTextColor(Color.parseColor("#FFFFFF"));
            rate.setText("Rate on google play");
        }
    }


    private static void dismissDialog(Dialog mDialog, View view) {
        mDialog.dismiss();
    }

    private static void onSubmitClicked(RatingBar ratingBar, Context context, Dialog mDialog, SharedPreferences.Editor editor, View view) {
        // Zero means no star was chosen; the dialog stays open so the user can pick one.
        if (ratingBar.getRating() == 0) {
            Toast.makeText(context, "Fill the stars", Toast.LENGTH_SHORT).show();
        } else {
            // Ratings 1 to 3 open a chooser for an email to the app's account address instead of
            // the store.
            if ((ratingBar.getRating() >= 1) && (ratingBar.getRating() <= 3)) {

                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getResources().getString(R.string.account_email_id)));

                context.startActivity(Intent.createChooser(intent, "Chooser Title"));

                mDialog.dismiss();
            } else {
                // With the default of 1, the first high rating opens the store and stores 2, the
                // next stores 3, and a later call that loads 3 sets do_not_show_again without
                // opening the store. The static rateCount is not updated in memory, so within one
                // process it keeps the value loaded by showIfNeeded.
                if (rateCount <= 2) {
                    if (editor != null) {
                        editor.putInt("rate_count", rateCount + 1);
                        editor.commit();
                    }

                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // Falls back to the web page of the store listing when no app handles the
                        // market URI. If nothing handles this either, the exception is not caught
                        // here.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (editor != null) {
                        editor.putBoolean("do_not_show_again", true);
                        editor.commit();
                    }

                }
                // Reached from both inner branches, so a high rating always closes the dialog.
                mDialog.dismiss();
            }

        }
    }


    public static void showRateDialog(final Context context, int layoutId, int Cancelid, int laterButtonId, int rateButtonId, String emailText) {

        final SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // Checked again because this method is public and can be called without showIfNeeded.
        if (prefs.getBoolean("do_not_show_again", false)) {
            return;
        }

        final Dialog mDialog = new Dialog(context);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With both disabled, back presses and outside taps leave it open; only the cancel image
        // or a successful submit dismisses it.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        // The context must be an Activity, as this cast shows.
        View view = ((Activity) context).getLayoutInflater().inflate(layoutId, null);

        // These two ids are fixed rather than passed in, so every layout given here must contain
        // rateimg and ratingBar.
        final ImageView ratingImage = (ImageView) view.findViewById(R.id.rateimg);
        // The third id is the cancel button, the fourth the rate button
        ImageView cancel = (ImageView) view.findViewById(laterButtonId);
        TextView rate = (TextView) view.findViewById(rateButtonId);

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
            updateRatingViews(ratingImage, rate, ratingBar1, rating, fromUser);
        });

        cancel.setOnClickListener(v1 -> dismissDialog(mDialog, v1));

        // Uses the editor from this method's own preferences, which onSubmitClicked commits
        // itself.
        rate.setOnClickListener(v12 -> onSubmitClicked(ratingBar, context, mDialog, editor, v12));

        mDialog.setContentView(view);
        mDialog.show();
    }
}
