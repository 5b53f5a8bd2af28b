/*
 * Full-screen notice shown over the lock screen, with a name and a message taken from the intent
 * extras. Two taps on its layout within one second close it.
 */
package com.quamevia.alding2.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quamevia.alding2.R;

/**
 * 锁屏状态下的通知栏显示界面
 */
public class LockScreenNotification extends Activity implements View.OnTouchListener
{
	/**
	 * Counts ACTION_DOWN events. It goes back to 0 after every second tap, whether or not that tap
	 * closed the screen.
	 */
	private int tapCount;
	private long firstTapTime;
	private long secondTapTime;
	private View lockLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.lock_screen_msg);
		((TextView) findViewById(R.id.ls_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.ls_noti_msg)).setText(getIntent().getStringExtra("msg"));
		lockLayout = findViewById(R.id.lock_screen_layout);
		lockLayout.setOnTouchListener(this);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			tapCount++;
			if (tapCount == 1)
			{
				firstTapTime = System.currentTimeMillis();
			} else if (tapCount == 2)
			{
				secondTapTime = System.currentTimeMillis();
				// Closes only if the two taps are less than 1000 ms apart. Taps at 0 and 800 ms
				// close the screen; taps at 0 and 1500 ms only reset, so the next tap starts a new
				// pair.
				if (secondTapTime - firstTapTime < 1000)
				{
					finish();
				}
				tapCount = 0;
				firstTapTime = 0;
				secondTapTime = 0;
			}
		}
		// Returning true claims the gesture, so the later move and up events keep coming to this
		// listener.
		return true;
	}
}
