package com.quamevia.alding2.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;

import com.cengalabs.flatui.views.FlatEditText;
import com.quamevia.alding2.R;
import com.quamevia.alding2.base.BaseSwipeBackActivity;
import com.quamevia.alding2.dao.Recording;
import com.quamevia.alding2.dao.impl.RecordingDaoImpl;
import com.quamevia.alding2.utils.ToastUtils;
import com.quamevia.alding2.view.DialogHelper;
import com.quamevia.alding2.view.MusicEnergy;

/**
 * Plays the recording passed in the intent, toggles play and pause from one button, and renames
 * the recording through an input dialog.
 */
public class RecordingPlayActivity extends BaseSwipeBackActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener {

    @Bind(R.id.recoding_play_control_img)
    ImageView playControl;
    
    @Bind(R.id.recording_play_music_energy)
    MusicEnergy musicEnergy;
    
    private MediaPlayer player;

    /**
     * Playback state: 0 means idle or reset, 1 means playing, 2 means paused. onClick moves 0 to
     * 1, 1 to 2 and 2 back to 1; completion returns it to 0.
     */
    int playState = 0;

    Recording recording;
    
    private View dialogView;
    
    private FlatEditText dialogEditText;

    /**
     * Expects the player to be idle, either new or just reset, because setDataSource is only
     * accepted in that state. On an error the player is reset to state 0, a toast says the
     * recording could not be downloaded, and the energy animation does not start.
     */
    private void startPlayback( String fileUri) {
    	playControl.setImageResource(R.drawable.recording_play_selector);
        try {
        	player.setDataSource(fileUri);
        	player.prepare();
        	player.start();
        } catch (Exception e) {
            e.printStackTrace();
            resetPlayback();
            ToastUtils.show(this, R.string.recording_download_failure);
            return;
        }
        musicEnergy.startEnergy();//音频跳动
    }

    private void initViews() {
    	// The recording must be in the intent under this key. Its name is read on the next line,
    	// so a missing extra fails here.
    	recording=(Recording) getIntent().getSerializableExtra("PLAY_RECORDING_KEY");
    	setTitleText(recording.getName());
    	
    	musicEnergy.setEnergyColor(getResources().getColor(R.color.app_main_color));
    	musicEnergy.setBaseColor(getResources().getColor(R.color.white));
    	
    	rightButton.setText(R.string.edit);
    	rightButton.setTextSize(18);
    	rightButton.setTextColor(getResources().getColor(R.color.white));
    	rightButton.setOnClickListener(this);
    	playControl.setOnClickListener(this);
    	
    	// One player serves the whole activity. The completion listener sends it back to idle, so
    	// the next click can load the file again.
    	player = new MediaPlayer();
    	player.setOnCompletionListener(this);
    	
    	// The dialog view is inflated once and reused by every edit dialog, so text typed earlier
    	// stays in the field.
    	dialogView=View.inflate(this, R.layout.dialog_msg_input_view, null);
    	dialogEditText=(FlatEditText)dialogView.findViewById(R.id.dialog_msg_inpute_flt);
    }

    private void pausePlayback() {
    	musicEnergy.stopEnergy();
        player.pause();
        playControl.setImageResource(R.drawable.recording_pause_selector);
    }

    private void resumePlayback() {
    	musicEnergy.startEnergy();
        player.start();
        playControl.setImageResource(R.drawable.recording_play_selector);
    }

    /**
     * reset returns the player to idle so startPlayback can call setDataSource again. State 0
     * makes the next click start from the beginning.
     */
    private void resetPlayback() {
    	player.reset();
    	musicEnergy.stopEnergy();
        playControl.setImageResource(R.drawable.recording_pause_selector);
        playState = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recording_play);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        resetPlayback();
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.recoding_play_control_img:
			// Cases 1 and 2 set the next state only after their player call, so a click always acts
			// on the current state; case 0 sets it first, as a failed start resets it to 0.
			switch (playState) {
            case 0:
                playState = 1;
                startPlayback(recording.getFileUri());
                break;
            case 1:
                pausePlayback();//音乐暂停
                playState = 2;
                break;
            case 2:
                resumePlayback();

                playState = 1;
                break;
			default:
				break;
			}
			break;
        // The activity passes itself as the dialog's click listener, so the cancel and confirm
        // buttons come back through this same switch.
        case R.id.headBar_operation:
        	DialogHelper.showDialog(RecordingPlayActivity.this,
					getString(R.string.recording_edit),
					dialogView,this, RecordingPlayActivity.this);
        	break;
        case R.id.dialog_button_cancel:
        	 DialogHelper.dismiss();
            break;
        case R.id.dialog_button_sure://确定rename
        	String newName=dialogEditText.getText().toString();
        	// An empty name shows a toast and leaves the dialog open.
        	if(TextUtils.isEmpty(newName)){
        		ToastUtils.show(RecordingPlayActivity.this, getString(R.string.recording_name_not_empty), Toast.LENGTH_SHORT);
        	}else{
        		if(!newName.equals(recording.getName())){//相同的名字不修改
        			recording.setName(newName);
        			RecordingDaoImpl.getInstance().update(recording);
        			
        			// The monitor activity's static handler may be null. Message 5 is only sent
        			// after the name really changed and was stored.
        			if(RecordingMonitorActivity.handler!=null){
        				Message msg=Message.obtain();
        				msg.what=5;
        				RecordingMonitorActivity.handler.sendMessage(msg);
        			}
        			setTitleText(newName);
        		}
        		 DialogHelper.dismiss();
        	}
           
            break;
		default:
			break;
		}
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Release comes after super.onDestroy, and the field is then cleared.
		player.release();
		player=null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops playback and the energy animation when the screen stops, and resets the player to
		// state 0, so a tap on return starts the recording again.
		player.stop();
		resetPlayback();
	}
}
