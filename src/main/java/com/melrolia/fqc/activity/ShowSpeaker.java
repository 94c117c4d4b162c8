/*
 * Plays an audio clip through the speaker in a loop while the screen shows prompt text taken from
 * Speaker. When a config flag is set, onCreate broadcasts an intent switching an audio effect off,
 * and onDestroy sends the matching intent switching it back on. The clip id comes from getSrcRing,
 * which looks up a configured name among the raw resources. playAudio starts a player and starts a
 * new one from each completion, until onPause releases the current player.
 */
package com.melrolia.fqc.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;

import com.melrolia.fqc.R;
import com.melrolia.fqc.baseActivity.BaseActivity;
import com.melrolia.fqc.utility.FQCLog;

import java.lang.reflect.Field;

public class ShowSpeaker extends BaseActivity {

    final private static int COMPONENTS_MODE = 1;

    final private static int COST_TIME = 3000;

    private Speaker speaker;

    private TextView speakerText;

    private MediaPlayer mMediaPlayer;

    private int mSrcRing = R.raw.speakerhigh;
    
    /**
     * Records whether the off broadcast was requested, so onDestroy sends the on broadcast only in
     * that case.
     */
    private Boolean AM3DTurnOn = false;
    private String AM3D_Action = "am3d.audio.controlpanel.intent.action.toControlPanel";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        speaker = new Speaker(this);

        speakerText = new TextView(this);

        setContentView(speakerText);

        speakerText.setText(speaker.getTestItemText());

        speakerText.setTextAppearance(this, R.style.FQCText);
        // Any exception from the config lookup or the broadcast is swallowed, leaving AM3DTurnOn
        // at whatever was last assigned.
        try{
            AM3DTurnOn = mConfig.getConfigFunctionEnable("fqcsetting_ShowSpeaker_TurnAm3dOff");
            if(AM3DTurnOn){
                Intent i =new Intent(AM3D_Action);
                i.putExtra("AM3D_ON", false);
                sendBroadcast(i);
            }
        }catch (Exception e){
        }
        // This must run after super.onCreate, because getSrcRing reads mConfig.
        mSrcRing = getSrcRing();
    }

    // resolves the configured raw resource name to its id, falling back to speakerhigh
    private int getSrcRing(){
        FQCLog.Logv("getSrcRing");
        String fileName = mConfig.getConfigDataString("fqcsetting_ShowSpeaker_Path");
        int BufRes =R.raw.speakerhigh;
        Field field ;
        try{
            // A configured name such as speakerl yields that R.raw field's id. An unknown name, or
            // a null one, throws here and the method returns speakerhigh.
            field = R.raw.class.getDeclaredField(fileName);
        }catch(Exception e){
            return BufRes;
        }
        try{
            // The field is static, so null is accepted as the receiver.
            BufRes = field.getInt(null);
            FQCLog.Logv("getSrcRing="+BufRes);
        }catch(Exception e){
            BufRes = R.raw.speakerhigh;
        }
        return BufRes;
    }

    public void playAudio(){
        try{
            // MediaPlayer.create returns null when the resource cannot be prepared; the exception
            // that follows is caught and logged, and nothing plays.
            mMediaPlayer = MediaPlayer.create(this, mSrcRing);
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // the finished player is let go before the next one is made
                    arg0.release();
                    playAudio();
                }
            });
        } catch (Exception e){
            FQCLog.Loge("playAudio"+e.getMessage());
        }
    }

     @Override
      protected void onResume() {
         FQCLog.Logv("1","ShowEarphone onResume");
          playAudio();
          super.onResume();
      }
      
        @Override
        protected void onPause() {
                try{
                    if(mMediaPlayer!=null){
                        // Releasing the current player here stops the loop, since a released
                        // player raises no further completion.
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                }catch(Exception e){
                    FQCLog.Loge("onDestroy"+e.getMessage());
                }
                super.onPause();
        }
      
    @Override
    public int getTestElapsedTime() {
        FQCLog.Logv("--getTestElapsedTime");
        return COST_TIME;
    }

    @Override
    public int getTestMode() {
        FQCLog.Logv("--getTestMode");
        return COMPONENTS_MODE;
    }

    @Override
    protected void onDestroy(){
        try{
            // Sends the on broadcast only if onCreate found the flag set, undoing the off
            // broadcast.
            if(AM3DTurnOn){
                Intent i =new Intent(AM3D_Action);
                i.putExtra("AM3D_ON", true);
                sendBroadcast(i);
            }
        }catch (Exception e){
        }
        super.onDestroy();
    }

    @Override
    protected boolean setParamsByConfig(boolean Activate) {
        // Returns false whatever Activate is.
        return false;
    }

}
