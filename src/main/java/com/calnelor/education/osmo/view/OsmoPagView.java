/*
 * A PAGView that loads a PAG composition from assets or from a file path, optionally replaces one
 * image or text layer, and plays it. Two of the play methods also write the composition's embedded
 * audio to a cached .aac file and prepare a MediaPlayer, but they do not start it; playAudio
 * starts it. The pause override pauses the animation and the audio together, and stopAudio
 * releases the player. Every play method does nothing while an animation is already playing.
 */
package com.calnelor.education.osmo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.calnelor.baselib.core.CacheFiles;
import com.calnelor.baselib.core.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.libpag.PAGFile;
import org.libpag.PAGImage;
import org.libpag.PAGText;
import org.libpag.PAGView;

public class OsmoPagView extends PAGView {

    /**
     * Created in each constructor, set to null by stopAudio, and created again by prepareAudio
     * when needed.
     */
    private MediaPlayer audioPlayer;
    public OsmoPagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }


    private void initPlayer() {
        audioPlayer = new MediaPlayer();
    }

    // Writes the PAG file's embedded audio to a cached .aac file (once) and prepares it for playback
    private void prepareAudio(PAGFile pagFile,String name) {
        try {
            Logger.log("yunli", "name = " + name);
            // All remaining audio bytes are copied into the array even when the cached file
            // already exists and the array goes unused.
            ByteBuffer byteBuffer = pagFile.audioBytes();
            byte[] result = new byte[byteBuffer.remaining()];
            byteBuffer.get(result);

            File audioFile = null;
            // The cache key is only the base name inside the "pag" directory, so two PAG files
            // with the same base name share one audio file.
            if (CacheFiles.exists("pag",name + ".aac")){
                audioFile = CacheFiles.getOrCreateFile("pag",name + ".aac");
            }else {
                audioFile = CacheFiles.getOrCreateFile("pag",name + ".aac");
                Log.i("yunli","tempMp3--" + audioFile.getAbsolutePath());
                try (FileOutputStream fos = new FileOutputStream(audioFile)) {
                    fos.write(result);
                } catch (IOException e) {
                    // A partial file would pass the cache check above next time.
                    audioFile.delete();
                    // Rethrowing sends control to the outer catch, which logs the error and leaves
                    // the player unprepared.
                    throw e;
                }
            }

            if (audioPlayer == null) {
                audioPlayer = new MediaPlayer();
            }
            // Reset returns a previously used player to its idle state so it can take a new data
            // source; prepare is synchronous and blocks the calling thread.
            audioPlayer.reset();
            audioPlayer.setDataSource(audioFile.getAbsolutePath());
            audioPlayer.prepare();
        } catch (IOException e) {
            Log.i("yunli","ex--" + e.getMessage());
        }
    }

    public void playAudio() {
        if (audioPlayer == null) {
            return;
        }
        // Calling this again while audio is playing does not restart it; after stopAudio the
        // player is null, so nothing plays until a later prepareAudio.
        if (!audioPlayer.isPlaying()) {
            audioPlayer.start();
        }
    }

    public void playFromAssets(Context context, String fileName) {
        Logger.log("yunli","startAnimation fileName = " + fileName + ",isPlaying = " + isPlaying());
        // While an animation is running, the call is ignored and the current composition stays.
        if (!isPlaying()) {
            PAGFile pagFile = PAGFile.Load(context.getAssets(), fileName);
            setComposition(pagFile);
            this.play();
        }
    }

    public void playWithImage(String fileName, Bitmap bitmap, int imageIndex) {
        if (!isPlaying()) {
            // Loads from a file path and, unlike playFileWithImage, prepares no audio.
            PAGFile pagFile = PAGFile.Load(fileName);
            if (bitmap != null) {
                pagFile.replaceImage(imageIndex, PAGImage.FromBitmap(bitmap));
            }


            setComposition(pagFile);
            this.play();
        }
    }

    public void playWithText(Context context, String fileName, String text, int textIndex) {
        if (!isPlaying()) {
            PAGFile pagFile = PAGFile.Load(context.getAssets(), fileName);
            // For empty or null text, the layer keeps the text stored in the file.
            if (!TextUtils.isEmpty(text)) {
                PAGText textData = pagFile.getTextData(textIndex);
                // The layer's own text data is edited and written back, so its font and style stay
                // the same.
                textData.text = text;
                pagFile.replaceText(textIndex, textData);
            }

            // Only the name is taken from this path; the file itself is read from assets. The
            // cache name drops the last four characters, so "anim/intro.pag" becomes "intro", and
            // a name shorter than four characters throws StringIndexOutOfBoundsException.
            File file = new File(fileName);
            prepareAudio(pagFile,file.getName().substring(0, file.getName().length() - 4));

            setComposition(pagFile);
            this.play();
        }
    }

    public void playFileWithImage(String fileName, Bitmap bitmap, int imageIndex) {
        if (!isPlaying()) {
            // Loads from the file system rather than from assets.
            PAGFile pagFile = PAGFile.Load(fileName);
            if (bitmap != null) {
                pagFile.replaceImage(imageIndex, PAGImage.FromBitmap(bitmap));
            }

            File file = new File(fileName);
            prepareAudio(pagFile,file.getName().substring(0, file.getName().length() - 4));

            setComposition(pagFile);
            this.play();
        }
    }

    public void stopAudio() {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.stop();
        audioPlayer.release();
        // With the player set to null, playAudio and pause skip audio until a play method prepares
        // a new player.
        audioPlayer = null;
    }

    @Override
    public void pause() {
        super.pause();
        if (audioPlayer == null) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            // Pausing keeps the playback position, so a later playAudio resumes from there.
            audioPlayer.pause();
        }
    }

    public OsmoPagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }
}
