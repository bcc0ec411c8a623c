/*
 * Plays a video over the screen and then hands control back to the game layout. The constructor
 * builds a SurfaceView and a MediaPlayer, registers itself as every player listener and the
 * surface callback, and picks the SD-card file if it exists, else the asset of the same name. When
 * the surface is created the player is attached and prepared, and onPrepared scales and centers
 * the view before starting. Playback ends through completion, an error or a long press, and each
 * path hides the surface, shows the game view and sets the activity content to m_layout. The
 * context must be an Activity, since it is cast to one.
 */
package com.dravalix.fanxian;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VideoHelper implements MediaPlayer.OnCompletionListener,
                                    MediaPlayer.OnErrorListener,
                                    MediaPlayer.OnInfoListener,
                                    MediaPlayer.OnPreparedListener,
                                    MediaPlayer.OnSeekCompleteListener,
                                    MediaPlayer.OnVideoSizeChangedListener,
                                    SurfaceHolder.Callback {
    private MediaPlayer player;
    public  SurfaceView surfaceView;
    private SurfaceHolder holder;
    public String path;
    /**
     * Set to true when no data source could be set.
     */
    public boolean noSource = false;
    /**
     * Static, so each new instance overwrites the context that the click listeners and callbacks
     * use.
     */
    public static Context g_context;
    
    private GLSurfaceView m_gameView;
    private FrameLayout   m_layout;
    private Display currDisplay;
    /**
     * Hold the scaled video size once onPrepared has run.
     */
    private int vWidth, vHeight;

    public VideoHelper(Context context, String path, GLSurfaceView gameView, FrameLayout layout) {
        g_context = context;
        this.path = path;
        m_gameView = gameView;
        m_layout = layout;
        surfaceView = new SurfaceView(context);

        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Push buffers were needed for MediaPlayer output on early Android versions; newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        player = new MediaPlayer();


        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);

        Log.v("Begin:::", "surfaceDestroyed called");


        // 优先播放SD卡上的视频，否则从assets读取
        String sdRoot = FanXian.initSdcardPath(g_context);
        // Built as the SD-card root plus FanXian.sdRoot plus path; the same relative path is the
        // asset name in the fallback.
        File file = new File(sdRoot + FanXian.sdRoot + path);
        try {

            if (file.exists()){
                player.setDataSource(file.getAbsolutePath());
            }else{
                AssetFileDescriptor fileDescript = context.getResources().getAssets().openFd(path);
                // The asset may sit inside a larger file, so the offset and length limit playback
                // to its own bytes.
                player.setDataSource(fileDescript.getFileDescriptor(), fileDescript.getStartOffset(), fileDescript.getLength());
                fileDescript.close();
            }
            Log.v("Next:::", "surfaceDestroyed called");
        } catch (Exception t) {
            noSource = true;

            Log.e("", "no source");
        }
        currDisplay = ((Activity)context).getWindowManager().getDefaultDisplay();
        surfaceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A short tap only shows a hint that a long press skips the video.
                Toast.makeText(g_context, "长按跳过视频", Toast.LENGTH_SHORT).show();
            }
        });

        surfaceView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Skipping stops and frees the player and then restores the game layout; returning
                // true consumes the press.
                player.stop();
                player.release();
                surfaceView.setVisibility(View.GONE);
                m_gameView.setVisibility(View.VISIBLE);
                ((Activity)g_context).setContentView(m_layout);
                return true;
            }
        });
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        Log.v("Surface Change:::", "surfaceChanged called");

    }

    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The display is attached before prepare(), which blocks until the player is ready;
        // exceptions are only printed, so playback then never starts.
        player.setDisplay(surfaceholder);
        try {
            player.prepare();
        } catch (IllegalStateException illegalstateexception) {
           illegalstateexception.printStackTrace();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.v("Surface Destory:::", "surfaceDestroyed called");

    }

    public void onVideoSizeChanged(MediaPlayer mediaplayer, int width, int height) {
        Log.v("Video Size Change", "onVideoSizeChanged called");

    }

    public void onSeekComplete(MediaPlayer mediaplayer) {
        Log.v("Seek Completion", "onSeekComplete called");

    }

    // 按比例缩放视频以适应屏幕并居中
    public void onPrepared(MediaPlayer mediaplayer) {
        vWidth = mediaplayer.getVideoWidth();
        vHeight = mediaplayer.getVideoHeight();
        float wRatio = (float)vWidth/currDisplay.getWidth();
        float hRatio = (float)vHeight/currDisplay.getHeight();
        // The larger ratio makes the video fit both sides: a 640x480 video on a 1280x720 screen
        // gives ratios 0.5 and 0.667, so it scales to 960x720.
        float ratio = Math.max(wRatio, hRatio);
        vWidth = (int)Math.ceil(vWidth/ratio);
        vHeight = (int)Math.ceil(vHeight/ratio);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(vWidth, vHeight);
        // Centers the view: in the example above the top margin is |720 - 720| / 2 = 0 and the
        // left margin is |960 - 1280| / 2 = 160.
        params.topMargin = (int)Math.abs((vHeight-currDisplay.getHeight())/2.0f);
        params.leftMargin = (int)Math.abs((vWidth-currDisplay.getWidth())/2.0f);
        surfaceView.setLayoutParams(params);
        mediaplayer.start();

    }


    public boolean onInfo(MediaPlayer mediaplayer, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                break;

        }
        // Returning false reports the info as not handled; every case is a no-op.
        return false;
    }

    public boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        Log.v("Play Error:::", "onError called");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }
        surfaceView.setVisibility(View.GONE);
        m_gameView.setVisibility(View.VISIBLE);
        ((Activity)g_context).setContentView(m_layout);
        // Returning false makes MediaPlayer also call onCompletion, which releases the player.
        return false;
    }

    public void onCompletion(MediaPlayer mediaplayer) {
        Log.v("Play Over:::", "onComletion called");
        // After release the player cannot be reused, so a new VideoHelper is needed to play again.
        player.release();
        surfaceView.setVisibility(View.GONE);
        m_gameView.setVisibility(View.VISIBLE);
        ((Activity)g_context).setContentView(m_layout);

    }


}
