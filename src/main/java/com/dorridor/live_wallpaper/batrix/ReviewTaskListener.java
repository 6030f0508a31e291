/*
 * Handles the completion of an in-app review request from Play Core. Only when the request
 * succeeded does it start the review flow on the stored activity, using the returned ReviewInfo. A
 * failed request is silently ignored.
 */
package com.dorridor.live_wallpaper.batrix;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;

import com.google.android.play.core.review.ReviewManager;

public final class ReviewTaskListener implements OnCompleteListener<ReviewInfo> {
  public final ReviewManager manager;
  public final Activity activity;

  public ReviewTaskListener(ReviewManager manager, Activity activity) {
    this.manager = manager;
    this.activity = activity;
  }

  @Override
  public final void onComplete(Task<ReviewInfo> request) {
    // The success check comes first because getResult throws on a failed task.
    if (request.isSuccessful()) {
      ReviewInfo reviewInfo = request.getResult();
      ReviewManager manager = this.manager;
      Activity activity = this.activity;

      manager.launchReviewFlow(activity, reviewInfo);
    }
  }
}
