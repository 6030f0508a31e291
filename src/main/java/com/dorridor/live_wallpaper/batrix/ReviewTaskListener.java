package com.dorridor.live_wallpaper.batrix;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import f2.f1_2;

/**
 * Once review info arrives, launches the review flow or completes straight away.
 */
public final class ReviewTaskListener implements n2.a_2<ReviewInfo> {
  public final k2.d manager;
  public final Activity activity;

  public ReviewTaskListener(k2.d manager, Activity activity) {
    this.manager = manager;
    this.activity = activity;
  }

  @Override
  public final void i(n2.l_2 request) {
    // Failed requests are dropped silently.
    if (request.b()) {
      ReviewInfo reviewInfo = (ReviewInfo) request.a();
      k2.d manager = this.manager;
      Activity activity = this.activity;

      n2.l_2 task;
      if (reviewInfo.k()) {
        // nothing to show: complete the flow immediately
        task = new n2.l_2<>();
        // Completing an already finished task throws; a freshly created task is never complete.
        synchronized (task.a) {
          if (!task.c) {
            task.c = true;
            task.d = null;
          } else
            throw new IllegalStateException(
                "Task is already complete");
        }
        task.b.b(task);
      } else {
        Intent intent =
            new Intent(activity,
                       PlayCoreDialogWrapperActivity.class);
        // The wrapper activity needs the confirmation intent, the caller's system UI flags and a
        // receiver that completes the task.
        intent.putExtra("confirmation_intent",
            reviewInfo.j());
        intent.putExtra("window_flags",
            activity.getWindow().getDecorView()
                .getWindowSystemUiVisibility());
        n2.h taskSource =
            new n2.h();
        intent.putExtra("result_receiver",
            new k2.c_2(manager.b, taskSource));
        activity.startActivity(intent);
        task = taskSource.a;
      }

      // Both paths converge here, so the completion listener is attached to whichever task was
      // chosen.
      f1_2 listener = new f1_2();
      n2.k_2 executor = n2.d.a;
      task.b.a(new n2.e_2(executor, (n2.a_2) listener));
      task.c();
    }
  }
}
