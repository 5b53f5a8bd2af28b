/*
 * Connects RecordingPlayActivity to its layout: bind finds the music-energy view and the
 * play-control image by id in the source and casts each into the target's field, and unbind sets
 * both fields back to null.
 */
package com.quamevia.alding2.view.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.quamevia.alding2.R;
import com.quamevia.alding2.view.MusicEnergy;

/**
 * RecordingPlayActivity$$ViewBinder for the RecordingPlayActivity
 * 
 * RecordingPlayActivity$$ViewBinder类是用来给RecordingPlayActivity对象绑定相
 * 关组件
 */
public class RecordingPlayActivity$$ViewBinder<T extends RecordingPlayActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		// findRequiredView stops bind with an error naming "field 'musicEnergy'" when the id is
		// absent, so bind never leaves this field null.
		target.musicEnergy = finder.castView(
				(View) finder.findRequiredView(source,
						R.id.recording_play_music_energy,
						"field 'musicEnergy'"),
				R.id.recording_play_music_energy, "field 'musicEnergy'");

		target.playControl = finder.castView(
				(View) finder.findRequiredView(source,
						R.id.recoding_play_control_img, "field 'playControl'"),
				R.id.recoding_play_control_img, "field 'playControl'");
	}

	@Override
	public void unbind(T target) {
		target.musicEnergy = null;
		target.playControl = null;
	}
}
