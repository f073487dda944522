package tk.norroria.openresources.BookDetails.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tk.norroria.openresources.BookDetails.dataStructure.AudioBookFile;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;

/**
 * Used for playing Audio Book contents.
 * 1. Plays Audio .mp3 (or .ogg) format files.
 * 2. Displays details of Corresponding Audio Book in Background and  Files and Chapters in Drop Down.
 */
public class AudioBookPlayerFragment extends Fragment {
    private static final String LOG_TAG = AudioBookPlayerFragment.class.getSimpleName();
    private MediaPlayer mediaPlayer;
    private AppCompatSeekBar seekBar;
    private TextView time;
    private TextView runtime;
    private ProgressDialog progress;
    private MaterialSpinner fileTitleSpinner;
    private ImageView play;
    /**
     * Display titles and file names are index-aligned lists. index points into both.
     */
    ArrayList<String> fileMp3;
    ArrayList<String> nameList;
    View mView;
    String path;
    ArrayList<AudioBookFile> mFiles;
    private Handler mHandler;
    private String mIdentifier;
    int index = 0;
    private boolean isPlaying = false;
    private String image = null;
    private boolean intialStage = true;
    private boolean isFinished = false;
    /**
     * True from the start of a Player task until its result is handled, also when the user sent
     * the "Buffering..." dialog away.
     */
    private boolean isBuffering = false;


    public AudioBookPlayerFragment() {

    }

    /**
     * Play mp3 file of an Audio Book.
     *
     * @param inflater           inflater for the layout.
     * @param container          parent view group.
     * @param savedInstanceState saved state.
     * @return returns the view to be displayed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_audio_player, container, false);

        //Save each files of this audio.
        try {
            // The file list travels in the arguments only once. It is copied to shared preferences,
            // under a key of this item, and the key is removed, so a later recreation reads the
            // saved list instead.
            saveData(rootView.getContext(), (ArrayList<AudioBookFile>) getArguments().getSerializable("a_book_player_array_key"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Here I am using a array list of AudioBookFile instead of multiple Strings.
        mFiles = loadData(rootView.getContext());
        mediaPlayer = new MediaPlayer();
        // Create a new MediaPlayer to play this sound
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //Audio id used to get path of Streaming file path.
        if (getArguments() != null) {
            mIdentifier = getArguments().getString("identifier");
            // This is the default background image URL. loadDisplay replaces it when a jpeg file
            // was found.
            path = Utility.getBASE_IMAGE_URL() + mIdentifier;
        }

        //Pause & play button.
        play = rootView.findViewById(R.id.action_play);
        play.setOnClickListener(pausePlay);

        //Next and previous buttons.
        ImageView next = rootView.findViewById(R.id.action_next);
        ImageView previous = rootView.findViewById(R.id.action_previous);
        runtime = rootView.findViewById(R.id.runtime);
        time = rootView.findViewById(R.id.time);
        seekBar = rootView.findViewById(R.id.action_seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Periodic updates stop while the thumb is released, so they do not overwrite the
                // chosen position before the seek. They restart afterwards.
                if (mHandler != null)
                    mHandler.removeCallbacks(mUpdateTimeTask);
                int totalDuration = seekBar.getProgress();
                mediaPlayer.seekTo(totalDuration);
                updateProgressBar();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // remove message Handler from updating progress bar
                if (mHandler != null)
                    mHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is already in milliseconds
                if (mediaPlayer != null && fromUser)
                    mediaPlayer.seekTo(progress);
            }
        });
        //Display Files Chapters and Contents
        fileMp3 = getFileTitle();
        //Displays Spinner containing Title of Each Chapter.
        fileTitleSpinner = rootView.findViewById(R.id.fragment_audio_book_player_spinner);
        fileTitleSpinner.setItems(fileMp3);
        // The spinner is preselected only when index is in range, which also covers an empty list.
        if (index < fileMp3.size())
            fileTitleSpinner.setSelectedIndex(index);
        fileTitleSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                index = position;
                playAudio(getUrl());
            }
        });
        //to play next file.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next moves only while a later file exists. Previous moves only from a position
                // above the first.
                if (index + 1 < fileMp3.size()) {
                    index = index + 1;
                    playAudio(getUrl());
                    fileTitleSpinner.setSelectedIndex(index);
                    Toast.makeText(getContext(), "Loading next", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "Finished", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //To play previous file.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (index > 0 && index < fileMp3.size()) {
                    index = index - 1;
                    playAudio(getUrl());
                    fileTitleSpinner.setSelectedIndex(index);
                    Toast.makeText(getContext(), "Loading next", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "You are on first", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mView = rootView;
        loadDisplay();
        return rootView;
    }

    ///------------------------Other Initialization----------------------------------------

    /**
     * pause & Play button onClick
     */
    private View.OnClickListener pausePlay = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // isPlaying follows the button icon: true shows pause, false shows play.
            if (!isPlaying) {
                play.setImageResource(R.drawable.ic_pause);
                // While intialStage is true no file has been prepared, so pressing play starts a
                // Player task, unless one is still buffering. Otherwise it resumes the paused player;
                // a file still buffering starts when its task ends.
                if (intialStage && !isBuffering)
                    new Player(AudioBookPlayerFragment.this).execute(getUrl());
                else if (!intialStage && !isBuffering) {
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                }
                isPlaying = true;
            } else {
                play.setImageResource(R.drawable.ic_play);
                if (mediaPlayer.isPlaying())
                    mediaPlayer.pause();
                isPlaying = false;
            }
        }
    };

    /**
     * Resets all Ui associated with media player.
     */

    private void resetUI() {
        // The seek bar maximum is the duration in milliseconds. Seek bar progress is therefore a
        // position in milliseconds and can be passed straight to seekTo.
        time.setText(getFormattedTime(mediaPlayer.getDuration()));
        seekBar.setMax(mediaPlayer.getDuration());
        play.setImageResource(R.drawable.ic_pause);
    }

    private void playingUpdates() {
        runtime.setText(getFormattedTime(mediaPlayer.getCurrentPosition()));
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
    }

    /**
     * Periodically refreshes the playback position display.
     */
    Runnable mUpdateTimeTask = new Runnable() {
        // The task reposts itself every 100 ms until removeCallbacks is called with it.
        public void run() {
            playingUpdates();
            mHandler.postDelayed(this, 100);
        }
    };

    /**
     * set Handler
     */
    public void updateProgressBar() {
        // A handler created here runs the task on the calling thread's looper. Callers are the UI
        // thread, from onPostExecute and the seek bar listener. The task of an earlier handler is
        // removed first, so one task runs and onDestroy's removal stops it.
        if (mHandler != null)
            mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler = new Handler();
        mHandler.postDelayed(mUpdateTimeTask, 100);

    }

    /**
     * Creating a string for displaying runtime of seekBar
     *
     * @param millis current duration of media file.
     * @return duration for  seekBar update
     */
    private String getFormattedTime(int millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
    }

    ///----------------------------Handle Shared Preferences--------------------------------

    /**
     * To save internet archive audio books file collection.
     * These files will be used to get originalUrl of Files.
     *
     * @param context The context.
     * @param array   The files.
     */
    private void saveData(Context context, ArrayList<AudioBookFile> array) {
        // A null list, such as on recreation after the key was removed, leaves the previously
        // saved list in place.
        if (array != null) {
            Gson gson = new Gson();
            String jsonFiles = gson.toJson(array);
            Log.d("TAG", "jsonFiles = " + jsonFiles);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("fragment_audio_book_player_shared_pref_key" + getArguments().getString("identifier"), jsonFiles);
            editor.apply();
        }
        // Removing the key means a recreated view finds no list in the arguments. saveData then
        // skips saving and keeps the earlier list.
        if (getArguments() != null)
            getArguments().remove("a_book_player_array_key");
    }

    /**
     * loading files data.
     * These files will be used to get originalUrl of Files.
     *
     * @param context The context.
     * @return ArrayList of AudioBookFile.
     */
    private ArrayList<AudioBookFile> loadData(Context context) {
        //get saved files from SharedPreference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Gson gson = new Gson();
        String json = preferences.getString("fragment_audio_book_player_shared_pref_key" + getArguments().getString("identifier"), "");
        Type type = new TypeToken<List<AudioBookFile>>() {
        }.getType();
        List<AudioBookFile> files = gson.fromJson(json, type);
        return new ArrayList<>(files);
    }

    ///-----------------------------Handle Media Player Functions---------------------

    /**
     * Shows the current file title.
     *
     * @return returns original Url of File to play, or null past the last file.
     */
    private String getUrl() {
        if (index < fileMp3.size()) {
            String file = fileMp3.get(index);
            String tempName = nameList.get(index);
            TextView mtextView = mView.findViewById(R.id.fileTitle);
            mtextView.setText(file);
            // Worked example: identifier "abc" and file "ch1_64kb.mp3" give the download base +
            // "abc/ch1_64kb.mp3".
            return Utility.getBASE_DOWNLOAD_URL() + mIdentifier + "/" + tempName;
        } return null;
    }

    /**
     * Play Received Audio data with MediaPlayer and set all necessary methods.
     *
     * @param path The data to get audio file for the player.
     */
    private void playAudio(String path) {
        if (path != null) {
            // A player that has played, paused or finished a file is stopped, reset, released and
            // replaced, because MediaPlayer accepts setDataSource only in its idle state; a fresh
            // player starts idle. A player still buffering is replaced too, but left to its Player
            // task, which releases it.
            if (isBuffering || isPlaying || isFinished || !intialStage) {
                if (isBuffering)
                    dismissProgress();
                else {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                // Create a new MediaPlayer to play this sound
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            new Player(this).execute(path);
        } else {
            Toast.makeText(getContext(), "Finished", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get All Titles of Files.
     *
     * @return Array of Files title ,like Chapter1, Chapter2, etc as String.
     */
    private ArrayList<String> getFileTitle() {
        ArrayList<String> temp = new ArrayList<>();
        nameList = new ArrayList<>();
        Collections.sort(mFiles, new Comparator<AudioBookFile>() {
            @Override
            public int compare(AudioBookFile o1, AudioBookFile o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        for (int i = 0; i < mFiles.size(); i++) {
            AudioBookFile file = mFiles.get(i);
            // Among non-thumbnail jpeg files, the last one in sorted order becomes the background
            // image.
            if (file.getFormat().toLowerCase().contains("jpeg") && !file.getName().toLowerCase().contains("thumb"))
                image = file.getName();
            if (file.getTitle() != null && file.getName().contains("64kb.mp3")) {
                temp.add(file.getTitle());
                nameList.add(file.getName());
            }
        }
        if (temp.size() == 0) {
            for (int i = 0; i < mFiles.size(); i++) {
                AudioBookFile file = mFiles.get(i);
                if (file.getTitle() != null && file.getName().contains("mp3")) {
                    temp.add(file.getTitle());
                    nameList.add(file.getName());
                }
            }
        }
        if (temp.size() == 0) {
            for (int i = 0; i < mFiles.size(); i++) {
                AudioBookFile file = mFiles.get(i);
                if (file.getTitle() != null && file.getName().toLowerCase().contains("ogg")) {
                    temp.add(file.getTitle());
                    nameList.add(file.getName());
                }
            }
        }
        return temp;
    }

    ///-------------------------Handling Display-----------------------------------------

    /**
     * Glide to get url and display Background image.
     */
    private void loadDisplay() {
        if (image != null) {
            path = Utility.getBASE_DOWNLOAD_URL() + mIdentifier + "/" + image;
            Log.i(LOG_TAG, "\nPath:" + path);
        }
        final RelativeLayout layout = mView.findViewById(R.id.audio_details);
        SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                layout.setBackground(resource);
            }
        };
        Glide.with(this).load(path).into(target);
        // Playback of the file at index starts as soon as the view is built.
        playAudio(getUrl());
    }

    @NonNull
    public static AudioBookPlayerFragment newInstance(String mIdentifier, ArrayList<AudioBookFile> files) {
        final AudioBookPlayerFragment fragment = new AudioBookPlayerFragment();
        Bundle args = new Bundle();
        args.putString("identifier", mIdentifier);
        args.putSerializable("a_book_player_array_key", files);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The update task goes with the view, so it does not query the player released here.
        if (mHandler != null)
            mHandler.removeCallbacks(mUpdateTimeTask);
        if (isPlaying) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    public void displayReceivedData(int index) {
        // An index at or beyond the list size is ignored.
        if (index < fileMp3.size()) {
            this.index = index;
            fileTitleSpinner.setSelectedIndex(index);
            playAudio(getUrl());
        }
    }

    /**
     * To dismiss the progress bar.
     */
    private void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The update task is removed before release so it does not query a released player.
        if (mediaPlayer != null) {
            if (mHandler != null)
                mHandler.removeCallbacks(mUpdateTimeTask);
            dismissProgress();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Prepares and starts a file off the UI thread, since prepare() blocks while the stream is
     * fetched. The fragment is held weakly so a running task does not keep it alive.
     */
    private static class Player extends AsyncTask<String, Void, Boolean> {
        private WeakReference<AudioBookPlayerFragment> fragmentWeakReference;
        /**
         * The player this task prepares. It stays this task's even when the fragment replaces it
         * for another file meanwhile.
         */
        private final MediaPlayer player;

        Player(AudioBookPlayerFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
            player = fragment.mediaPlayer;
            fragment.isBuffering = true;
            // The progress dialog is created here with the fragment's context and shown in
            // onPreExecute.
            fragmentWeakReference.get().progress = new ProgressDialog(fragmentWeakReference.get().getContext());
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            Boolean prepared;

            try {
                //------------------Prepare mMediaPlayer--------------
                player.setDataSource(strings[0]);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Completion marks the player finished and unprepared, then advances to
                        // the next file. Past the last file getUrl returns null, so playAudio only
                        // shows "Finished".
                        fragmentWeakReference.get().intialStage = true;
                        fragmentWeakReference.get().isPlaying = false;
                        fragmentWeakReference.get().play.setImageResource(R.drawable.ic_play);
                        fragmentWeakReference.get().isFinished = true;
                        fragmentWeakReference.get().index = fragmentWeakReference.get().index + 1;
                        try {
                            fragmentWeakReference.get().fileTitleSpinner.setSelectedIndex(fragmentWeakReference.get().index);
                            fragmentWeakReference.get().playAudio(fragmentWeakReference.get().getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // This is the synchronous prepare, so it must stay in doInBackground.
                player.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Log.d("IllegarArgument", e.getMessage());
                prepared = false;
                e.printStackTrace();
            } catch (Exception e) {
                prepared = false;
                e.printStackTrace();
            }
            //---------------------------------------------------------
            return prepared;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            final AudioBookPlayerFragment audioBookPlayerFragment = fragmentWeakReference.get();
            // Playback is not started once the fragment is gone or being removed, or after
            // onDestroy has released the player and set it to null.
            if (audioBookPlayerFragment != null && !audioBookPlayerFragment.isRemoving()) {
                if (fragmentWeakReference.get().mediaPlayer == null)
                    return;
                // A player replaced while it buffered, for another file, is released unstarted.
                if (audioBookPlayerFragment.mediaPlayer != player) {
                    player.release();
                    return;
                }
                audioBookPlayerFragment.isBuffering = false;
                fragmentWeakReference.get().dismissProgress();
                Log.d("Prepared", "//" + result);
                // A file that failed to prepare is not started: the player goes back to idle and
                // shows stopped, and play tries the file again.
                if (!result) {
                    audioBookPlayerFragment.mediaPlayer.reset();
                    audioBookPlayerFragment.intialStage = true;
                    audioBookPlayerFragment.isPlaying = false;
                    audioBookPlayerFragment.play.setImageResource(R.drawable.ic_play);
                    return;
                }
                fragmentWeakReference.get().mediaPlayer.start();
                fragmentWeakReference.get().intialStage = false;
                fragmentWeakReference.get().isPlaying = true;
                fragmentWeakReference.get().play.setImageResource(R.drawable.ic_pause);
                fragmentWeakReference.get().isFinished = false;
                fragmentWeakReference.get().resetUI();
                fragmentWeakReference.get().updateProgressBar();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentWeakReference.get().progress.setMessage("Buffering...");
            fragmentWeakReference.get().progress.setCanceledOnTouchOutside(false);
            fragmentWeakReference.get().progress.show();
        }
    }
}
