/*
 * Runs a full-screen magnifier: the back camera streams into a TextureView that is zoomed and
 * colour-filtered live, and the play button freezes one frame into a bitmap that is redrawn,
 * zoomed and filtered on a SurfaceView and can be saved as a JPEG. A state field drives this
 * cycle. Play moves it from 0 to 1, setMode schedules MSG_ON_CAPTURE which moves it to 2, the next
 * rendered texture frame is copied and the state becomes 3, and play again returns it to 0. Zoom
 * from the seek bar, the buttons, pinches and preferences shares one scale of level/10 + 1, served
 * by camera zoom where supported and by a view transform beyond that. A Handler owns the timers
 * for delayed autofocus, the idle auto-off dialog and the final finish, and clicks, touches and
 * seek-bar grabs restart the idle timer. The camera opens once both the texture and the
 * permissions are available, and it is released on stop or when the texture goes away.
 */
package solnodor.magnifyingglass.flashlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppDialog;
import unnamed.CameraHelper;
import unnamed.ColorFilters;
import unnamed.RuntimePermissions;

/**
 * Acts as its own listener for autofocus, camera errors, texture lifecycle, clicks, seek bars and
 * permission results, so all of those callbacks read and write the fields below.
 */
public class ScanActivity extends AppCompatActivity implements Camera.AutoFocusCallback, Camera.ErrorCallback, TextureView.SurfaceTextureListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = "ScanActivity";
    // frozen frame captured from the texture view
    private static Bitmap snapshot;

    //세팅값을 가져오기 위한 것
    private SharedPreferences preferences;

    //상태를 관리하기 위한 핸들러
    public final Handler handler = new MessageHandler();

    /**
     * Idle time in milliseconds before the auto-off dialog appears. A value of -1 disables it,
     * because sendDelayedMessage only schedules positive delays. onResume sets it from the
     * auto_off preference.
     */
    int autoOffMillis = -1;
    /**
     * Highest zoom-bar level. Each 10 levels add 1x, so 100 would mean 11x until onResume replaces
     * it with the value from max_zoom.
     */
    private int maxZoom = 100;

    //뷰
    private ImageButton extendButton = null;
    /**
     * Hidden while a frame is frozen and whenever the camera reports no flash.
     */
    private ImageButton flashButton = null;
    private ImageButton focusButton = null;
    private ImageButton playButton = null;
    private ImageButton zoomInButton = null;
    private ImageButton zoomOutButton = null;

    //카메라
    private Camera camera = null;
    /**
     * Chosen by chooseOptimalPreviewSize from the screen's pixel size. The layout code reads the
     * size back from the camera parameters instead of using this field.
     */
    private Camera.Size previewSize;
    /**
     * Stored only after the first openCamera call in onSurfaceTextureAvailable, so onStart can
     * tell a restart with a live texture from the first launch.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Largest camera zoom as a plain ratio: zoomRatios entries are hundredths, so 400 becomes 4.0.
     * It stays 0 when zoom is unsupported.
     */
    private float maxZoomRatio = 0.0f;
    /**
     * Camera zoom ratios in hundredths, indexed by the value passed to setZoom. Null until a
     * camera with zoom support is opened.
     */
    private List<Integer> zoomRatios = null;
    private int maxZoomIndex = 0;

    //모드
    private int mode = 0; //0: original, 1: B&W, 2: Invert-Color 3: Yellow/Black, 4: Red/Black

    //고정 상태
    private boolean zoomLocked = false;

    //화면 모드
    private boolean controlsHidden = false;
    /**
     * True from an autofocus request until its callback arrives.
     */
    private boolean autoFocusing = false;

    /**
     * Decides in applyZoom between camera zoom and a pure view transform.
     */
    private boolean zoomSupported = false;
    /**
     * True once the view transform has been reset to 1x inside the camera's zoom range, so later
     * in-range zooms skip recomputing it. Cleared whenever the view is scaled beyond that range or
     * the zoom bar is released.
     */
    private boolean resetTransform = false;

    //준비 상태
    private boolean previewRunning = false;

    /**
     * The extend button hides these rows together. The threshold row is also hidden in mode 0.
     */
    private LinearLayout controlLayout = null;
    private LinearLayout thresLayout = null;
    private LinearLayout zoomLayout = null;

    //매트릭스
    private ColorMatrix modeMatrix = new ColorMatrix();
    /**
     * Rebuilt from identity on every setMode call. Base comes first, then the threshold, then the
     * mode's colour matrix, each appended with postConcat so it applies after the ones before it.
     */
    private ColorMatrix combinedMatrix = new ColorMatrix();

    private  ColorMatrix sepiaMatrix = new ColorMatrix();
    private ColorMatrix baseMatrix = new ColorMatrix();

    /**
     * Mode to restore once a frame is frozen, because the capture itself runs in mode 0.
     */
    private int previousMode = 0;
    //기본 페인트
    private Paint filterPaint = new Paint();
    /**
     * Target of the zoomed, filtered copy written on save. It is allocated once at the snapshot's
     * size and reused.
     */
    private Bitmap scratchBitmap;

    //스케일러
    private float zoomScale = 1.0f;
    /**
     * Fed every touch event from onTouchEvent; its listener turns pinches into zoom levels.
     */
    private ScaleGestureDetector scaleDetector;

    // luminance weights
    private final float blueWeight;
    private final float greenWeight;
    private final float redWeight;

    /**
     * Shows the frozen frame. It is visible from the capture request until play returns to the
     * live preview, and it gets the same layout params as the texture view.
     */
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Its progress is the luminance cut-off passed to applyContrastMatrix. The plus and minus
     * buttons keep it within 0..255.
     */
    private SeekBar thresholdBar = null;
    private SeekBar zoomBar = null;
    /**
     * Receives the live camera preview. Its layer paint carries the colour filter, and its
     * transform carries any zoom the camera cannot provide.
     */
    private TextureView textureView = null;

    private int state = 0; //camera preview - 0, capture requested - 1, capturing - 2, captured - 3

    /**
     * Set just before this activity hands over to the main screen on back.
     */
    public static boolean returnToMain = false;
    /**
     * Set just before this activity hands over to the gallery screen.
     */
    public static boolean openGallery = false;

    /**
     * The three luminance weights sum to 1.0, so a grey pixel with equal channels keeps its level.
     * applyContrastMatrix scales them by 256.
     */
    public ScanActivity() {
        blueWeight = 0.072169f;
        greenWeight = 0.715160f;
        redWeight = 0.212671f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //keep the screen ON
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_scan);

        // Read again in onResume, which re-fetches it if it is null.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //init components
        zoomBar = findViewById(R.id.seek_zoom);
        thresholdBar = findViewById(R.id.seek_thres);

        flashButton = findViewById(R.id.btn_flash);
        zoomInButton = findViewById(R.id.btn_zoom_in);
        zoomOutButton = findViewById(R.id.btn_zoom_out);
        playButton = findViewById(R.id.btn_play);
        focusButton = findViewById(R.id.btn_focus);
        extendButton = findViewById(R.id.btn_extend);
        thresLayout = findViewById(R.id.linear_thres);
        zoomLayout = findViewById(R.id.linear_zoom);
        controlLayout = findViewById(R.id.linear_control);

        // The initial max of 100 only holds until onResume sets the max from preferences.
        if (zoomBar != null) {
            zoomBar.setMax(maxZoom);
            zoomBar.setOnSeekBarChangeListener(this);
        }
        if (thresholdBar != null) {
            thresholdBar.setOnSeekBarChangeListener(this);
        }


        if (flashButton != null) {
            flashButton.setOnClickListener(this);
        }

        if (zoomInButton != null) {
            zoomInButton.setOnClickListener(this);
        }
        if (zoomOutButton != null) {
            zoomOutButton.setOnClickListener(this);
        }

        // These views are used without a null check, so the layout must contain them.
        findViewById(R.id.btn_gallery).setOnClickListener(this);
        findViewById(R.id.btn_focus).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_change).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_thres_minus).setOnClickListener(this);
        findViewById(R.id.btn_thres_plus).setOnClickListener(this);
        findViewById(R.id.btn_extend).setOnClickListener(this);

        // surfaceHolder is locked for drawing whenever the frozen frame is redrawn or zoomed.
        surfaceView = findViewById(R.id.surface_view);
        surfaceHolder = surfaceView.getHolder();

        textureView = findViewById(R.id.texture_view);
        // The camera is opened from onSurfaceTextureAvailable, because openCamera needs a
        // SurfaceTexture.
        textureView.setSurfaceTextureListener(this);

        // BASE is the first stage of the filter in every mode other than 0.
        baseMatrix.set(ColorFilters.BASE);
        sepiaMatrix.set(ColorFilters.SEPIA);

        //핀치 인식기
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        // openCamera returns false unless it has both the permission and the texture. If the grant
        // arrives after the texture exists, onRequestPermissionsResult opens the camera; otherwise
        // onSurfaceTextureAvailable does.
        checkPermissions();
    }

    /**
     * Used for pinch and preference zoom. It ignores levels outside 0..maxZoom and levels equal to
     * the bar's current value, moves the bar, then zooms the live camera in state 0 or redraws the
     * frozen frame in other states. Example: level 35 in state 3 redraws the snapshot at 4.5x.
     */
    private void setZoomLevel(final int zoomLevel) {
        int currentZoom = zoomBar.getProgress();

        if (zoomLevel <= maxZoom && zoomLevel >= 0 && currentZoom != zoomLevel) {
            // setProgress also fires onProgressChanged, which sends the same level through the
            // same state check.
            zoomBar.setProgress(zoomLevel);

            if (state == 0) {
                applyZoom(zoomLevel);
            } else {
                drawZoomedPreview(zoomLevel);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    //SeekBar에 해당하는 함수
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Fires for drags and for programmatic setProgress alike. Any bar other than the zoom bar
        // is the threshold bar, and a change to it rebuilds the filter with the new value.
        if (state == 0) {
            if (seekBar.getId() == R.id.seek_zoom) {
                applyZoom(progress);
            } else {
                refreshCurrentMode();
            }
        } else {
            if (seekBar.getId() == R.id.seek_zoom) {
                drawZoomedPreview(progress);
            } else {
                refreshModeAfterThres();
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Grabbing either bar counts as activity and restarts the idle countdown.
        sendDelayedMessage(MSG_AUTO_OFF, autoOffMillis);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releasing the zoom bar clears both flags, so the next applyZoom writes the camera zoom
        // and the view transform afresh instead of relying on the cached state.
        if (seekBar.getId() == R.id.seek_zoom) {
            zoomLocked = false;
            resetTransform = false;
        }
    }

    @Override
    public void onClick(View view) {
        // Every button press restarts the idle countdown before it is handled.
        sendDelayedMessage(MSG_AUTO_OFF, autoOffMillis);
        switch (view.getId()) {
            // handling button click
            case R.id.btn_play:
                onClickPlayButton();
                break;
            case R.id.btn_focus:
                // The focus button autofocuses during live preview and saves the frozen frame in
                // state 3 (reload true). In states 1 and 2 it does nothing.
                if (state == 0) {
                    autoFocus();
                } else if (state == 3) {
                    setMode(mode, true);
                }
                break;
            case R.id.btn_gallery:
                openGallery = true;
                startActivity(new Intent(this, MyCreationActivity.class));
                finish();
                break;
            case R.id.btn_change:
                // Cycles 0→1→2→3→4→0. Only the filter changes; the live or frozen state is kept.
                setMode((mode + 1) % 5, false);
                break;
            case R.id.btn_extend:
                // Hiding collapses the threshold, zoom and control rows. Showing restores zoom and
                // controls, and shows the threshold row only outside mode 0.
                controlsHidden = !controlsHidden;
                if (controlsHidden) {
                    thresLayout.setVisibility(View.GONE);
                    zoomLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    extendButton.setImageResource(R.drawable.ic_unfold_less_white_48dp);
                } else {
                    if (mode == 0) {
                        thresLayout.setVisibility(View.GONE);
                    } else {
                        thresLayout.setVisibility(View.VISIBLE);
                    }
                    zoomLayout.setVisibility(View.VISIBLE);
                    controlLayout.setVisibility(View.VISIBLE);
                    extendButton.setImageResource(R.drawable.ic_unfold_more_white_48dp);
                }
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.btn_thres_plus:
                onClickThresButton(true);
                break;
            case R.id.btn_thres_minus:
                onClickThresButton(false);
                break;
            case R.id.btn_zoom_in:
                onClickZoomButton(true);
                break;
            case R.id.btn_zoom_out:
                onClickZoomButton(false);
                break;
            case R.id.btn_flash:
                onClickFlashButton();
                break;
        }
    }

    private void autoFocus() {
        // Requests autofocus only while a preview runs; onAutoFocus receives the result.
        if (camera != null && previewRunning) {
            autoFocusing = true;
            camera.autoFocus(this);
        }
    }

    /**
     * In state 0, play starts a capture. In state 3, it puts the bar's zoom and the filter back on
     * the live view, restarts the preview and swaps the icons back. States 1 and 2 ignore the
     * press, so a second tap during the capture wait does nothing.
     */
    @SuppressLint("WrongConstant")
    public void onClickPlayButton() {
        if (camera != null) {
            if (state == 0) {
                state = 1;

                //캡처가 요청되면 잠시 후 state는 2로 바뀜
                surfaceView.setVisibility(View.VISIBLE);

                // The frame is captured with no camera zoom and no filter; both are applied later
                // in software to the frozen snapshot. The current mode is kept in previousMode so
                // the capture step can restore it.
                previousMode = mode;
                // With state already 1, this setMode call also schedules MSG_ON_CAPTURE 500 ms
                // later, which moves the state to 2 so the next rendered frame is taken.
                applyZoom(0);
                setMode(0, false);
                // The flash is switched off before the frame is frozen.
                turnOffFlash();
                return;
            }
            if (state == 3) {
                // The state returns to 0 before applyZoom and setMode, so both act on the live
                // camera and the texture layer paint rather than on the snapshot.
                state = 0;

                //줌 설정
                applyZoom(zoomBar.getProgress());
                setMode(mode, false);

                // Restarting the preview also schedules an autofocus 1.5 s later.
                startPreview();

                //화면 설정
                playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                focusButton.setImageResource(R.drawable.ic_center_focus_strong_white_48dp);
                surfaceView.setVisibility(View.INVISIBLE);
                // The flash button reappears only if the camera has a flash.
                updateFlashVisibility(true);
            }

        }
    }

    private void onClickFlashButton() {
        // A negative result from getFlashState leaves the flash and the icon as they are. A result
        // of 0 switches the flash on; any positive value switches it off. An autofocus follows 1.5
        // s later in both cases.
        if (camera != null && flashButton != null) {
            int result = CameraHelper.getFlashState(camera);
            if (result >= 0) {
                if (result == 0) {
                    flashButton.setImageResource(R.drawable.ic_flash_on_white_36dp);
                    CameraHelper.setFlash(camera, true);
                } else {
                    flashButton.setImageResource(R.drawable.ic_flash_off_white_36dp);
                    CameraHelper.setFlash(camera, false);
                }
                sendDelayedMessage(MSG_AUTO_FOCUS, 1500);
            }
        }
    }

    /**
     * Forces the flash off whatever its current state. It is used on capture and on release.
     */
    private void turnOffFlash() {
        if (camera != null && flashButton != null) {
            flashButton.setImageResource(R.drawable.ic_flash_off_white_36dp);
            CameraHelper.setFlash(camera, false);
        }
    }

    /**
     * Passing false hides the button and turns the flash off. Passing true shows the button only
     * when the camera has a flash. With no camera open, asking to show it changes nothing.
     */
    @SuppressLint("WrongConstant")
    private void updateFlashVisibility(boolean showButton) {
        if (flashButton != null) {
            if (!showButton) {
                flashButton.setVisibility(View.GONE);
                if (camera != null) {
                    flashButton.setImageResource(R.drawable.ic_flash_off_white_36dp);
                    CameraHelper.setFlash(camera, false);
                }
            } else {
                if (camera != null) {
                    if (CameraHelper.hasFlash(camera)) {
                        flashButton.setVisibility(View.VISIBLE);
                    } else {
                        flashButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }



    /**
     * Rebuilds the colour filter for a mode and applies it where the current state shows it: as
     * the texture view's layer paint in states 0 to 2, or by redrawing the frozen frame on the
     * surface view in state 3. In state 3 with reload true, it instead renders the filtered,
     * zoomed frame into a bitmap and saves it as a JPEG. In state 1 it also restarts the 500 ms
     * capture delay.
     */
    @SuppressLint("WrongConstant")
    private void setMode(int mode, boolean reload) {
        // During the capture wait (states 1 and 2) previousMode keeps the mode that play saved.
        if (state == 0 || state == 3) {
            previousMode = this.mode;
        }
        this.mode = mode;

        //1. 모드가 0이면 임계치 바를 감춘다
        if (mode == 0) {
            // The threshold row only matters for the filtered modes 1 to 4.
            thresLayout.setVisibility(View.GONE);
        } else {
            thresLayout.setVisibility(View.VISIBLE);
        }

        //일단 combined를 리셋한다
        combinedMatrix.reset();
        // Modes 1 to 4 all start with base and then the threshold. Mode 1 stops there, and because
        // the threshold makes all three channels equal it gives black and white. Modes 2 to 4
        // append one more colour matrix.
        switch (mode) {
            case 1:
                combinedMatrix.postConcat(baseMatrix);
                applyContrastMatrix(thresholdBar.getProgress());
                break;
            case 2:
                combinedMatrix.postConcat(baseMatrix);
                applyContrastMatrix(thresholdBar.getProgress());

                modeMatrix.set(ColorFilters.INVERT);
                combinedMatrix.postConcat(modeMatrix);
                break;
            case 3:
                combinedMatrix.postConcat(baseMatrix);
                applyContrastMatrix(thresholdBar.getProgress());
                modeMatrix.set(ColorFilters.YELLOW_BLACK);
                combinedMatrix.postConcat(modeMatrix);
                break;
            case 4:
                combinedMatrix.postConcat(baseMatrix);
                applyContrastMatrix(thresholdBar.getProgress());
                modeMatrix.set(ColorFilters.RED_BLACK);
                combinedMatrix.postConcat(modeMatrix);
                break;
            default:
                break;
        }
        // reset also drops any earlier colour filter before the new one is set.
        filterPaint.reset();
        filterPaint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));

        // States 1 and 2 still show the live texture, so the filter is applied there too.
        if (state < 3) {
            textureView.setLayerPaint(filterPaint);
            if (state == 1) {
                // sendDelayedMessage drops any pending capture message first, so each setMode call
                // in state 1 pushes the capture back to 500 ms from that call.
                sendDelayedMessage(MSG_ON_CAPTURE, 500);
            }
        } else if (state == 3) {
            //화면 갱신을 요청
            if (!reload) {
                surfaceView.setVisibility(View.VISIBLE);

                // Uses the same zoom scale as the live view: progress 25 gives 3.5x, pivoting on
                // the surface view's centre.
                float scale = (zoomBar.getProgress() / 10.f) + 1;
                Canvas canvas = null;

                try {
                    canvas = surfaceHolder.lockCanvas();
                    if (canvas != null) {
                        // Mode.CLEAR ignores the colour and wipes the canvas to transparent, so
                        // areas the scaled bitmap does not cover lose the previous drawing.
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        canvas.scale(scale, scale, surfaceView.getWidth() / 2, surfaceView.getHeight() / 2);
                        // The snapshot is drawn at the origin and the canvas scale enlarges it
                        // around the centre, so zooming the frozen frame never touches the camera.
                        canvas.drawBitmap(snapshot, 0, 0, filterPaint);
                    }
                    //non-null 일 때만 화면 갱신을 요청
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                } catch (Exception e) {
                    // drawing is skipped when the canvas cannot be locked
                }
            } else {
                // Saving only runs with write permission. Without it nothing is saved and no
                // message is shown.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The file is named by a timestamp to the second, so two saves within the same
                    // second write to the same name.
                    SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss");
                    String fileName = s.format(new Date());
                    Canvas canvas = null;

                    try {
                        float scale = (zoomBar.getProgress() / 10.f) + 1;
                        // Sized from the snapshot, which is sized from the texture view.
                        if (scratchBitmap == null) {
                            scratchBitmap = Bitmap.createBitmap(snapshot.getWidth(), snapshot.getHeight(), snapshot.getConfig());
                        }
                        canvas = new Canvas(scratchBitmap);
                        // The pivot uses the surface view's size while drawing into the bitmap.
                        // Both views share one layout size, and the snapshot takes the texture
                        // view's size.
                        canvas.scale(scale, scale, surfaceView.getWidth() / 2, surfaceView.getHeight() / 2);
                        canvas.drawBitmap(snapshot, 0, 0, filterPaint);
                        // Written under the magnifier folder at the external storage root.
                        saveBitmap(scratchBitmap, "magnifier", fileName);

                    } catch (Exception e) {
                        // the image is not saved when drawing fails
                    }
                }
            }

        }

    }

    /**
     * Nudges the threshold by one step, clamped to 0..255; a press at either end does nothing.
     * Example: at 254, plus gives 255, and a further plus is ignored.
     */
    private void onClickThresButton(boolean isIncrease) {
        int progress;
        if (isIncrease) {
            if (thresholdBar.getProgress() != 255) {
                progress = thresholdBar.getProgress();
                progress++;
                if (progress >= 255) {
                    progress = 255;
                }
                thresholdBar.setProgress(progress);
                // State 0 filters the live texture. Other states redraw or reschedule through the
                // same setMode call.
                if (state == 0) {
                    refreshCurrentMode();

                } else {
                    refreshModeAfterThres();
                }
            }
        } else {
            if (thresholdBar.getProgress() != 0) {
                progress = thresholdBar.getProgress();
                progress--;
                if (progress <= 0) {
                    progress = 0;
                }
                thresholdBar.setProgress(progress);


                if (state == 0) {
                    refreshCurrentMode();
                } else {
                    refreshModeAfterThres();
                }
            }
        }
    }

    /**
     * Reapplies the current mode so a changed threshold takes effect. reload false means it never
     * saves.
     */
    private void refreshCurrentMode() {
        setMode(mode, false);
    }

    /**
     * Same call as refreshCurrentMode: setMode itself picks between the live and frozen paths by
     * state.
     */
    private void refreshModeAfterThres() {
        setMode(mode, false);
    }

    // builds a luminance threshold matrix and appends it to the combined matrix
    private void applyContrastMatrix(float threshold) {
        // Each colour row computes 256·(0.2127R + 0.7152G + 0.0722B) − 256·threshold from the
        // incoming channels, which have already passed BASE. In mode 1, where nothing follows, the
        // result is clamped to 0..255, so a pixel becomes white once its luminance is about one
        // level above the threshold and black at or below it. Example: threshold 100 with
        // luminance 100.5 gives 128, and luminance 102 gives 512, clamped to 255. Alpha passes
        // through unchanged.
        ColorMatrix cm = new ColorMatrix();

        float[] matrix = new float[]{
                redWeight * 256, greenWeight * 256, blueWeight * 256, 0, -256.f * threshold,
                redWeight * 256, greenWeight * 256, blueWeight * 256, 0, -256.f * threshold,
                redWeight * 256, greenWeight * 256, blueWeight * 256, 0, -256.f * threshold,
                0, 0, 0, 1, 0,
        };

        cm.set(matrix);
        // Concatenation multiplies the matrices, so values are clamped only once, after the whole
        // chain has been applied.
        combinedMatrix.postConcat(cm);
    }

    /**
     * Steps the zoom by 5 levels (0.5x), clamped to 0..maxZoom; a press at the limit does nothing.
     * Example: 88 with maxZoom 90 becomes 90. State 0 zooms the camera; other states redraw the
     * frozen frame.
     */
    private void onClickZoomButton(boolean isIncrease) {
        int value;
        int unit = 5;
        if (isIncrease) {
            if (zoomBar.getProgress() != maxZoom) {
                value = zoomBar.getProgress();
                value += unit;
                if (value >= maxZoom) {
                    value = maxZoom;
                }
                zoomBar.setProgress((value));
                if (state == 0) {
                    applyZoom(value);
                } else {
                    drawZoomedPreview(value);
                }
            }
        } else {
            if (zoomBar.getProgress() != 0) {
                value = zoomBar.getProgress();
                value -= unit;
                if (value <= 0) {
                    value = 0;
                }
                zoomBar.setProgress((value));
                if (state == 0) {
                    applyZoom(value);
                } else {
                    drawZoomedPreview(value);
                }
            }
        }
    }

    /**
     * Builds a scale of zoom with a translation of −halfScreen·(zoom − 1), which keeps the screen
     * centre fixed. Example: a screen 1080 px wide at zoom 2 gives translation −540, so x = 540
     * maps to 540·2 − 540 = 540. At zoom 1 or less the translation is 0, so zoom 1 gives plain
     * identity scaling. The other matrix entries are copied from m.
     */
    private Matrix computeZoomMatrix(Matrix m, float zoom) {
        float[] values = new float[9];
        float[] currentValues = new float[9];
        m.getValues(values);

        // currentValues stays zeroed, so the zoom always pivots on the screen centre
        float currentScaleX = currentValues[Matrix.MSCALE_X];
        float currentScaleY = currentValues[Matrix.MSCALE_Y];
        float currentTranslateX = currentValues[Matrix.MTRANS_X];
        float currentTranslateY = currentValues[Matrix.MTRANS_Y];

        float targetScaleX = 1.0f * zoom;
        float targetScaleY = 1.0f * zoom;

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Uses the display's size rather than the view's, and the integer halving drops an odd
        // pixel.
        float windowWidth = displayMetrics.widthPixels / 2;
        float windowHeight = displayMetrics.heightPixels / 2;

        if (currentScaleX != 1.0f && currentTranslateX != 0.0f) {
            windowWidth = Math.abs(currentTranslateX) / (currentScaleX - 1.0f);
        }
        if (currentScaleY != 1.0f && currentTranslateY != 0.0f) {
            windowHeight = Math.abs(currentTranslateY) / (currentScaleY - 1.0f);
        }

        float targetTranslateX = windowWidth;
        float targetTranslateY = windowHeight;
        values[Matrix.MSCALE_X] = targetScaleX;
        values[Matrix.MSCALE_Y] = targetScaleY;
        if (targetScaleX <= 1.0f) {
            values[Matrix.MTRANS_X] = 0;
        } else {
            values[Matrix.MTRANS_X] = -(targetTranslateX * (targetScaleX - 1.0f));
        }

        if (targetScaleY <= 1.0f) {
            values[Matrix.MTRANS_Y] = 0;
        } else {
            values[Matrix.MTRANS_Y] = -(targetTranslateY * (targetScaleY - 1.0f));
        }
        Matrix matrix = new Matrix();
        matrix.setValues(values);
        return matrix;
    }

    /**
     * Applies a zoom index through the camera parameters. An index the camera rejects makes the
     * parameter write throw RuntimeException, which becomes false. A null camera also gives false.
     */
    private static boolean setCameraZoom(Camera camera, int zoom) {
        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();
        try {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            return false;
        }
        return true;

    }

    /**
     * Maps a bar level to a ratio of level/10 + 1. Without camera zoom, the whole ratio becomes a
     * view transform. Within the camera's range, it picks the first zoom index whose ratio reaches
     * the target and resets the view to 1x once. Beyond that range, the camera is held at its
     * maximum and the view scales the rest. Example: a camera maximum of 400 and level 50 give
     * target 6.0, so the camera runs at 4x and the view scales by 1.5.
     */
    private void applyZoom(int zoom) {
        Matrix matrix = textureView.getMatrix();

        float targetRatio = (zoom / 10.f) + 1;
        if (!zoomSupported) {
            textureView.setTransform(computeZoomMatrix(matrix, targetRatio));
            return;
        } else {
            if (targetRatio <= maxZoomRatio) {
                // Ratios are in hundredths and ascending, so with [100, 120, 150, …] a target of
                // 1.5 picks index 2, the first ratio not below it.
                for (int i = 0; i < zoomRatios.size(); i++) {
                    if (targetRatio <= (float) zoomRatios.get(i) / 100) {
                        setCameraZoom(camera, i);
                        if (!resetTransform) {
                            textureView.setTransform(computeZoomMatrix(matrix, 1.0f));
                            resetTransform = true;
                        }
                        zoomLocked = false;
                        break;
                    }
                }
            } else {
                // beyond the camera's zoom range: hold the max camera zoom and scale the view
                if (!zoomLocked) {
                    // zoomLocked stops the camera parameter write from repeating while the user
                    // drags further out; only the view transform changes on each step.
                    setCameraZoom(camera, maxZoomIndex);
                    zoomLocked = true;
                }
                textureView.setTransform(computeZoomMatrix(matrix, targetRatio / maxZoomRatio));
                // Clearing this flag makes the next in-range zoom restore the 1x transform.
                resetTransform = false;
            }
        }
    }

    /**
     * Redraws the frozen snapshot at level/10 + 1 around the surface view's centre with the
     * current filter paint. It is used for zoom changes outside state 0. unlockCanvasAndPost sits
     * in finally, so a locked canvas is posted even when drawing throws.
     */
    private void drawZoomedPreview(int zoom) {
        Canvas canvas = null;
        float scale = (zoom / 10.f) + 1;

        try {
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                canvas.scale(scale, scale, surfaceView.getWidth() / 2, surfaceView.getHeight() / 2);
                canvas.drawBitmap(snapshot, 0, 0, filterPaint);
            }
        } catch (Exception e) {
            // drawing is skipped when the canvas cannot be locked or there is no frame yet
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Returns false unless the camera permission is granted and a texture is given. It closes any
     * open camera first, then opens the back camera on the texture and reads its zoom limits. Next
     * it sets orientation, preview size and focus mode, sizes both views to cover the screen,
     * reapplies the bar's zoom and starts the preview. Any exception along that path releases the
     * camera and returns false. It is synchronized with releaseCamera on this activity.
     */
    @SuppressLint("WrongConstant")
    synchronized private boolean openCamera(SurfaceTexture surfaceTexture) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && surfaceTexture != null) {
            if (camera != null) {
                releaseCamera();
            }
            try {

                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

                camera.setPreviewTexture(surfaceTexture);
                camera.setErrorCallback(this);

                if (camera != null) {
                    //줌 지원 여부
                    zoomSupported = camera.getParameters().isZoomSupported();
                    if (zoomSupported) {
                        zoomRatios = camera.getParameters().getZoomRatios();
                        maxZoomIndex = camera.getParameters().getMaxZoom();
                        // getMaxZoom is the last valid index into zoomRatios, so this is the
                        // largest ratio; for example 400 becomes 4.0.
                        maxZoomRatio = (float) zoomRatios.get(maxZoomIndex) / 100;
                    }

                    try {
                        final Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
                        final int rotation = getWindowManager().getDefaultDisplay().getRotation();
                        int degrees = 0;

                        switch (rotation) {
                            case Surface.ROTATION_0:
                                degrees = 0;
                                break;
                            case Surface.ROTATION_90:
                                degrees = 90;
                                break;
                            case Surface.ROTATION_180:
                                degrees = 180;
                                break;
                            case Surface.ROTATION_270:
                                degrees = 270;
                                break;
                        }

                        int result = 0;
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            result = (info.orientation + degrees) % 360;
                            result = (360 - result) % 360;  // compensate the mirror
                        } else {
                            // For the back camera, the display rotation is subtracted from the
                            // sensor's mounting angle. Example: sensor 90 on a phone turned to
                            // ROTATION_90 gives (90 − 90 + 360) % 360 = 0; held upright it gives
                            // 90.
                            result = (info.orientation - degrees + 360) % 360;
                        }
                        camera.setDisplayOrientation(result);
                        Camera.Parameters param = camera.getParameters();
                        param.setRotation(result);
                        // Sized against the screen in pixels; both orientations are tried inside
                        // the chooser.
                        previewSize = chooseOptimalPreviewSize(param, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                        param.setPreviewSize(previewSize.width, previewSize.height);

                        List<String> focusModes = param.getSupportedFocusModes();
                        // Continuous video focus is preferred. Otherwise auto focus depends on the
                        // delayed autoFocus calls after preview start and flash changes.
                        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            // set the focus mode
                            param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                        } else {
                            param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        }
                        // set Camera parameters
                        camera.setParameters(param);
                    } catch (Exception e) {
                        // Parameter failures go to CameraHelper, and opening still continues to
                        // the sizing and the preview start.
                        CameraHelper.handleParameterError(camera);
                    }

                    if (camera != null) {
                        if (flashButton != null) {
                            if (!CameraHelper.hasFlash(camera)) {
                                flashButton.setVisibility(View.GONE);
                            }
                        }
                    }

                    //카메라 프리뷰 크기
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // The bar's current level is applied before the preview starts.
                    applyZoom(zoomBar.getProgress());

                    int width = size.width;
                    int height = size.height;

                    //스크린 크기
                    Point screenSize = new Point();
                    getWindowManager().getDefaultDisplay().getSize(screenSize);

                    // width takes the longer preview side, shortSide the shorter one
                    int shortSide;
                    if (height > width) {
                        shortSide = width;
                        width = height;
                    } else {
                        shortSide = height;
                    }
                    int screenWidth = screenSize.x;
                    int screenHeight = screenSize.y;
                    if (screenSize.y > screenSize.x) {
                        screenWidth = screenSize.y;
                        screenHeight = screenSize.x;
                    }

                    // scale the preview up so that it covers the whole screen
                    if (width < screenWidth || shortSide < screenHeight) {
                        // The larger factor wins, so both sides cover the screen and the other
                        // side is cropped. Example: a 1280×720 preview on a 2340×1080 screen gives
                        // 2340/1280 ≈ 1.83 and 1080/720 = 1.5, so 1.83 yields about 2340×1316.
                        float scale = Math.max((float) screenWidth / width, (float) screenHeight / shortSide);
                        width = (int) (width * scale);
                        height = (int) (shortSide * scale);
                    }
                    if (textureView != null) {
                        // The size is built in landscape terms and swapped for portrait. Both
                        // views share the same params so the snapshot lines up with the preview.
                        if (screenSize.x > screenSize.y) {
                            //가로모드
                            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
                            param.gravity = Gravity.CENTER;
                            textureView.setLayoutParams(param);
                            surfaceView.setLayoutParams(param);
                        } else {
                            //세로모드
                            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(height, width);
                            param.gravity = Gravity.CENTER;
                            textureView.setLayoutParams(param);
                            surfaceView.setLayoutParams(param);
                        }
                    }
                    // Also schedules the first autofocus 1.5 s later.
                    startPreview();
                    return true;
                }
            } catch (Exception e) {
                // Releases whatever was opened, and execution falls through to return false.
                releaseCamera();


            }
        }
        return false;
    }

    /**
     * Turns the flash off, stops the preview, releases the camera and nulls the field so later
     * calls see no camera. A null camera makes this a no-op, and exceptions are swallowed.
     */
    private synchronized void releaseCamera() {
        if (camera != null) {
            try {
                turnOffFlash();

                stopPreview();

                camera.release();

                camera = null;

            } catch (Exception e) {
                // the camera could not be released cleanly
            }
        }
    }

    /**
     * Restarts a preview that is already running, schedules autofocus 1.5 s after a successful
     * start and sets previewRunning. Returns false with no camera or while finishing. A failed
     * start releases the camera and also returns false.
     */
    private boolean startPreview() {
        if (camera != null && !isFinishing()) {
            boolean success = true;
            if (previewRunning) {
                stopPreview();
            }

            try {
                camera.startPreview();
                sendDelayedMessage(MSG_AUTO_FOCUS, 1500);
                previewRunning = true;
            } catch (Throwable e) {
                success = false;
                //최대한의 모든 리소스를 놓아준다.
                releaseCamera();
            }
            return success;
        }
        return false;
    }

    /**
     * previewRunning is cleared even without a camera, and the preview callback is detached before
     * stopping.
     */
    private void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewRunning = false;
    }

    /**
     * Picks the supported preview size closest to the given dimensions,
     * also trying them with width and height swapped.
     */

    private static Size chooseOptimalPreviewSize(final Camera.Parameters parameters,
                                                 final int width, final int height) {
        if (parameters == null) {
            return null;
        }

        final List<Size> previewSizeList = parameters.getSupportedPreviewSizes();
        int minDiff = Integer.MAX_VALUE;
        Size optimal = null;

        // closest size to width x height
        for (final Size size : previewSizeList) {
            // Distance is the sum of the absolute width and height differences. Example: target
            // 1080×1920 against a 1920×1080 size scores 1680 in this pass and 0 in the swapped
            // pass, which then picks it.
            final int diff =
                    Math.abs(size.width - width) + Math.abs(size.height - height);
            // A distance of zero ends this pass at once.
            if (diff == 0) {
                optimal = size;
                break;
            }
            if (diff < minDiff) {
                minDiff = diff;
                optimal = size;
            }
        }

        // closest size to height x width, rotated by 90 degrees
        for (final Size size : previewSizeList) {
            final int diff =
                    Math.abs(size.width - height) + Math.abs(size.height - width);
            if (diff == 0) {
                optimal = size;
                break;
            }
            if (diff < minDiff) {
                minDiff = diff;
                optimal = size;
            }
        }

        return optimal;
    }

    /**
     * Builds the path from the external storage root plus subdir and tries to create it. mkdirs
     * also returns false when the folder already exists, and the directory is returned whether
     * creation succeeded or not.
     */
    private static File getPictureDirectory(final String subdir) {
        final File dir = new File(
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + subdir);
        if (!dir.mkdirs()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the directory under path plus .jpg, asks the
     * media scanner to index it and shows a toast. A file that cannot be opened shows the failure
     * toast. A compress call that returns false becomes an IOException and is handled the same
     * way.
     */
    private void saveBitmap(final Bitmap bitmap, final String subdir,
                            final String path) {

        String filename = getPictureDirectory(subdir).getPath() + "/" + path + ".jpg";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) { //100-best quality
                throw new IOException("image not written");
            }
            fos.close();

            // The stream is closed before the scan request, so the file is complete on disk.
            scanMediaFile(filename);
            Toast.makeText(this, R.string.saved_file, Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            // the file could not be created
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // the file could not be written
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI built from the path.
     */
    private void scanMediaFile(String filename) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(filename);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // Returning from the app-details settings screen runs the permission check again.
        if (requestCode == REQUEST_CODE_APP_DETAILS) {
            checkPermissions();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Collects denied permissions and ignores null or mismatched arrays. Any denial shows a
     * dialog: OK closes the whole task through finishAffinity, and the settings button opens this
     * app's details page, falling back to the app list. With no denial and either request code,
     * the camera is opened if none is open. An empty result counts as no denial, and openCamera's
     * own permission check then decides.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] result) {
        final ArrayList<String> deniedPermissions = new ArrayList<>();

        if (permissions != null && result != null && permissions.length == result.length) {
            for (int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];
                if (result[i] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permission);
                }
            }
        }

        if (!deniedPermissions.isEmpty()) {
            if (!isFinishing()) {
                AppDialog.Builder builder = new AppDialog.Builder(this);
                builder.setMessage(R.string.permission_deny_msg)
                        .withDefaults()
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                finishAffinity();
                            }
                        });
                builder.setSettingsButton(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        try {
                            startActivityForResult(new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.parse("package:" + getPackageName())),
                                    REQUEST_CODE_APP_DETAILS);
                        } catch (final ActivityNotFoundException e) {
                            e.printStackTrace();
                            startActivityForResult(new Intent(
                                    Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS), REQUEST_CODE_APP_DETAILS);
                        }
                    }

                });

                builder.show();
            }


        } else {
            if (requestCode == REQUEST_PERMISSION || requestCode == REQUEST_PERMISSION_ON_RESUME) {
                if (camera == null) {
                    // The texture may not exist yet. openCamera then returns false, and
                    // onSurfaceTextureAvailable opens the camera later.
                    openCamera(textureView.getSurfaceTexture());
                }
            }
        }
    }

    // Checks the runtime permissions
    private void checkPermissions() {
        // Camera and storage permissions are checked together, and
        // RuntimePermissions.missingPermissions holds the ones still needed. Any other result
        // requests nothing here.
        final int checkRet = RuntimePermissions.check(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 2: the permissions must be requested, 1: the reason must be shown first
        if (checkRet == 2) {
            requestPermissions(ScanActivity.REQUEST_PERMISSION, RuntimePermissions.missingPermissions);
            return;
        }
        if (checkRet == 1) {
            showPermissionRationale(RuntimePermissions.missingPermissions);
        }
    }

    // demands the user for permission and completes the result through callback
    public final void requestPermissions(final int requestId,
                                         final ArrayList<String> requestedPermissions) {
        // A null or empty list sends no request, so no result callback follows.
        if (requestedPermissions != null && requestedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    requestedPermissions.toArray(
                            new String[requestedPermissions.size()]), requestId);
        }
    }

    // displays a popup describing the reasoning to obtain the requested permission
    private void showPermissionRationale(
            final ArrayList<String> requestedPermissions) {
        // Skipped while finishing. The dialog's button leads to the normal request with
        // REQUEST_PERMISSION.
        if (!isFinishing()) {
            new AppDialog.Builder(this)
                    .setMessage(R.string.permission_request)
                    .withDefaults()
                    .setPositiveButton(R.string.permission_request_button,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(REQUEST_PERMISSION, requestedPermissions);
                                }
                            }).show();
        }
    }



    /**
     * A successful REQUEST_PERMISSION or REQUEST_PERMISSION_ON_RESUME leads to opening the camera.
     * REQUEST_CODE_APP_DETAILS marks the return from the settings screen.
     */
    static final int REQUEST_PERMISSION_ON_RESUME = 11;
    static final int REQUEST_PERMISSION = 10;
    static final int REQUEST_CODE_APP_DETAILS = 20;

    //handler 관련
    static final int MSG_ON_CAPTURE = 28;
    /**
     * Message ids for the handler; sendDelayedMessage keeps at most one pending message per id.
     */
    static final int MSG_AUTO_FOCUS = 25;
    static final int MSG_AUTO_OFF = 26;
    static final int MSG_AUTO_FINISH = 27;

    /**
     * Runs the delayed steps: the move to state 2, delayed autofocus, the idle dialog and the
     * final finish. It is created as a field, so it uses the looper of the thread that builds the
     * activity.
     */
    final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(final Message msg) {
            switch (msg.what) {
                case ScanActivity.MSG_ON_CAPTURE:
                    // Only advances the state; the frame itself is taken in the next
                    // onSurfaceTextureUpdated.
                    state = 2;
                    break;
                case ScanActivity.MSG_AUTO_FOCUS:
                    autoFocus();
                    break;
                case ScanActivity.MSG_AUTO_OFF:
                    final ScanActivity activity = ScanActivity.this;
                    if (!activity.isFinishing()) {
                        // The 30 s finish countdown starts as the dialog appears. Either dialog
                        // button cancels it; otherwise the activity finishes.
                        sendDelayedMessage(MSG_AUTO_FINISH, 30 * 1000);
                        AppDialog.Builder dialog = new AppDialog.Builder(activity);
                        dialog.setMessage(R.string.auto_off_msg)
                                .withDefaults()
                                .setPositiveButton(R.string.continue_app,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                activity.cancelAutoOff();
                                                // Continue also restarts the idle countdown at the
                                                // current setting.
                                                activity.sendDelayedMessage(ScanActivity.MSG_AUTO_OFF, autoOffMillis);
                                            }
                                        });
                        dialog.setSettingsButton(
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        // Settings cancels the finish but starts no new idle
                                        // countdown; onResume schedules one on return.
                                        activity.cancelAutoOff();
                                        activity.startActivity(new Intent(activity, SettingsActivity.class));
                                    }
                                });
                        dialog.show();
                    }
                    break;
                case ScanActivity.MSG_AUTO_FINISH:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handler for setting delayed messages.
     *
     * @param msgId       The message id.
     * @param delayMillis The amount of time for the delay.
     */
    public final void sendDelayedMessage(final int msgId, final int delayMillis) {
        // A pending message with the same id is always removed first, so calling this again
        // restarts that timer. A delay of zero or less only cancels. Example: autoOffMillis -1
        // cancels the idle dialog without scheduling another.
        if (!isFinishing() && handler != null) {
            handler.removeMessages(msgId);
            if (delayMillis > 0) {
                handler.sendEmptyMessageDelayed(msgId, delayMillis);
            }
        }
    }

    /**
     * Stops only the 30 s finish countdown.
     */
    public final void cancelAutoOff() {
        if (handler != null) {
            handler.removeMessages(MSG_AUTO_FINISH);
        }
    }


    // turns pinch gestures into zoom levels
    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScaleBegin(final ScaleGestureDetector detector) {
            // A pinch starts from the level that the bar and buttons left.
            zoomScale = zoomBar.getProgress() + 10.f;
            return true;
        }

        @Override
        public final boolean onScale(final ScaleGestureDetector detector) {
            // Scale factors multiply, so zoomScale compounds across one gesture. Example: the bar
            // at 20 (3x) gives zoomScale 30, a gesture factor of 1.5 makes 45, and the level
            // becomes 35, which is 4.5x.
            zoomScale *= detector.getScaleFactor();

            //Don't let the object get too small or too large.
            zoomScale = Math.max(10, Math.min(zoomScale, maxZoom + 10));
            // zoomScale is ten times the zoom ratio, so the level is zoomScale − 10, clamped to
            // 0..maxZoom and truncated to an int.
            setZoomLevel((int) zoomScale - 10);
            return true;
        }
    }

    /**
     * After onStop has released the camera, the texture may still be available. In that case the
     * camera is reopened, the state is forced back to 0 and the bar's zoom and the mode are
     * reapplied, so any frozen frame is dropped. On the first start surfaceTexture is still null,
     * and opening waits for onSurfaceTextureAvailable.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onStart() {

        super.onStart();
        //다시 시작될 경우, 텍스쳐는 로드되어 있지만 카메라는 중지 상태이다.
        if (textureView.isAvailable() && surfaceTexture != null) {
            if (camera == null) {
                openCamera(textureView.getSurfaceTexture());
                //set the state
                state = 0;

                applyZoom(zoomBar.getProgress());
                setMode(mode, false);

                surfaceView.setVisibility(View.INVISIBLE);
                playButton.setImageResource(R.drawable.ic_pause_white_48dp);
                focusButton.setImageResource(R.drawable.ic_center_focus_strong_white_48dp);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // auto_off is in minutes, so "5" gives 300000 ms; 0 or −1 turns auto-off off. A
        // non-numeric stored string throws NumberFormatException here and in the zoom reads below.
        int min = Integer.parseInt(preferences.getString("auto_off", "-1"));
        if (min > 0) {
            autoOffMillis = min * 60 * 1000;
        } else {
            autoOffMillis = -1;
        }

        //maxZoom 설정
        maxZoom = (Integer.parseInt(preferences.getString("max_zoom", "10")) - 1) * 10;
        // max_zoom is the top ratio, so the default 10 gives (10 − 1)·10 = 90 levels, reaching 10x
        // at the end of the bar.
        zoomBar.setMax(maxZoom);

        // default_zoom counts whole steps of 1x: 2 becomes level 20, which is 3x. setZoomLevel
        // ignores it when it is out of range or already the bar's value.
        int zoom = Integer.parseInt(preferences.getString("default_zoom", "0"));
        setZoomLevel(zoom * 10);

        //시작 딜레이
        sendDelayedMessage(MSG_AUTO_OFF, autoOffMillis);
    }

    @Override
    public void onPause() {
        // Every timer stops while paused; onResume restarts only the idle timer.
        super.onPause();

        if (handler != null) {
            handler.removeMessages(MSG_AUTO_FOCUS);
            handler.removeMessages(MSG_AUTO_OFF);
            handler.removeMessages(MSG_AUTO_FINISH);
        }
    }

    @Override
    public void onStop() {
        // The camera is released whenever the screen stops; onStart or the texture callback opens
        // it again.
        super.onStop();
        releaseCamera();

    }

    @Override
    public void onDestroy() {
        // The static snapshot is cleared here, so a new instance starts without a frozen frame.
        super.onDestroy();

        if (handler != null) {
            handler.removeMessages(MSG_AUTO_FOCUS);
            handler.removeMessages(MSG_AUTO_OFF);
            handler.removeMessages(MSG_AUTO_FINISH);
        }

        snapshot = null;
        scratchBitmap = null;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The camera opens before surfaceTexture is stored, and onStart relies on this field to
        // reopen the camera later.
        openCamera(surface);

        surfaceTexture = surface;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * The camera is released before returning true, which lets the view release the texture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return true;
    }

    /**
     * Called for each rendered preview frame, but only in state 2 does it freeze one. It stops the
     * preview, copies the texture view's pixels into the snapshot and switches the icons and flash
     * to frozen-frame mode. Then it moves to state 3 and restores the saved mode, and that setMode
     * call draws the filtered frame.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // capture the frame once it has been rendered
        if (state == 2) {
            stopPreview();

            int simpleWidth = textureView.getWidth();
            int simpleHeight = textureView.getHeight();

            // the snapshot bitmap is reused
            if (snapshot == null) {
                // Allocated once at the texture view's size and reused across captures.
                snapshot = Bitmap.createBitmap(simpleWidth, simpleHeight, Bitmap.Config.ARGB_8888);
            }
            textureView.getBitmap(snapshot);
            playButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
            focusButton.setImageResource(R.drawable.ic_save_white_48dp);
            updateFlashVisibility(false);
            state = 3;
            // mode is restored before setMode, so previousMode ends up equal to it.
            mode = previousMode;
            setMode(mode, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity restart the idle countdown and feed the pinch detector.
        // Every non-null event is consumed.
        if (event == null) {
            return false;
        }
        //유저 터치시 딜레이가 연장되야 함.
        sendDelayedMessage(MSG_AUTO_OFF, autoOffMillis);

        scaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Each autofocus attempt is cancelled as soon as it reports, and its success flag is not
        // used.
        autoFocusing = false;
        if (camera != null) {
            camera.cancelAutoFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it opens the main screen, finishes and sets
        // returnToMain.
        super.onBackPressed();


        startActivity(new Intent(this, MainActivity.class));
        finish();
        returnToMain = true;
    }

    @Override
    public void onError(int error, Camera camera) {
    }


}
