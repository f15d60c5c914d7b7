/*
 * Runs a camera preview inside an Activity: a subclass passes its SurfaceView to setupView, which
 * registers the surface and touch callbacks and lays a TouchView over the root view. When the
 * surface appears, surfaceCreated opens the camera and sizes the view from the chosen preview
 * size. It then picks focus and flash modes in checkParams and starts NV21 frames flowing to
 * onPreviewFrame. A tap runs a one-shot auto focus on a square around the mapped centre of the
 * view, and the TouchView shows progress, success or failure; continuous focus moves update the
 * same indicator. setupView must run before the surface is created, because focus handling writes
 * to the TouchView, and surfaceDestroyed stops and releases the camera.
 */
package com.talretor.genuineidmobilecore.controller;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.talretor.genuineidmobilecore.utils.CameraUtils;
import com.talretor.genuineidmobilecore.utils.Transformation2D2D;
import com.talretor.genuineidmobilecore.view.TouchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Abstract because Camera.PreviewCallback's onPreviewFrame is not defined here, so each concrete
 * subclass supplies the frame handling and receives NV21 buffers at the preview size set in
 * surfaceCreated.
 */
public abstract class GenuineIDBaseActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback, Camera.AutoFocusMoveCallback {

    private static final String TAG = GenuineIDBaseActivity.class.getSimpleName();
    private static double _aspectRatio = 0.0;

    /**
     * True while a focus run is under way; it is only changed through setIsFocusing, so the
     * TouchView stays in step with it.
     */
    private boolean _isFocusing = false;

    private Camera _camera					    = null;
    private SurfaceView _surfaceView			= null;
    private SurfaceHolder _surfaceHolder		= null;
    private TouchView _touchView = null;

    /**
     * Used only by the touch listener, which passes the view centre and _solution to its map
     * method.
     */
    private Transformation2D2D _transformation2D2D = new Transformation2D2D();
    private CameraUtils _cameraUtils = new CameraUtils();

    Timer _timer = new Timer();

    // camera configuration
    private List<String> _focusModes = null;
    private List<String> _flashModes = null;
    /**
     * Chosen by checkParams and applied in surfaceCreated; the tap callback restores it after each
     * one-shot focus. It stays AUTO when the camera lists none of the modes checked.
     */
    private String _focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
    /**
     * True only when the camera lists FOCUS_MODE_AUTO; it gates registration of the
     * auto-focus-move callback.
     */
    private boolean _cameraHasAutoFocus = false;

    private boolean _timerIsWorking = false;

    private double[] _solution = new double[4];

    /**
     * -1 marks that no preview size has been chosen yet; getPreviewWidth, getPreviewHeight and
     * surfaceCreated compute it on first need and keep it afterwards.
     */
    private int _width          = -1;
    private int _height         = -1;

    /**
     * Requested preview size, 1920x1080 by default. Only the height takes part in the selection,
     * and changes after the first selection have no effect because _width and _height are cached.
     */
    private int _wishWidth  = 1920;
    private int _wishHeight = 1080;

    /**
     * Id passed to Camera.open, so it must be set before the surface is created.
     */
    private int _cameraId=0;
    /**
     * Side in pixels of the square focus area around the mapped point.
     */
    private int _focusAreaSize = 25;

    // true if back camera is used
    boolean _backCamera = false;

    /**
     * Registered in surfaceCreated only when auto focus is supported; start true shows the
     * focusing indicator and false clears it.
     */
    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        Log.d(TAG, "auto focus move... "+ start);
        if(start)
        {
            setIsFocusing(true);
        }else
        {
            setIsFocusing(false);
        }
    }

    public boolean isFocusing() {
        return _isFocusing;
    }

    /**
     * Requires _touchView, which setupView creates. It is called from camera callbacks and the
     * touch listener, updates the indicator and forces a redraw.
     */
    public void setIsFocusing(boolean isFocusing) {
        _touchView.setIsFocusing(isFocusing);
        _touchView.invalidate();
        _isFocusing = isFocusing;
    }

    /**
     * Clears the focusing indicator whatever the success flag says.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.d(TAG, "auto focus end.");
        setIsFocusing(false);
    }

    protected void setWishWidth(int width) {
        _wishWidth = width;
    }

    protected void setWishHeight(int height) {
        _wishHeight = height;
    }

    public TouchView getTouchView() {
        return _touchView;
    }

    /**
     * Size of the on-screen view, which surfaceCreated stretches to the display width; this can
     * differ from the camera's buffer size returned by getPreviewWidth and getPreviewHeight.
     */
    public int getStreamWidth() {
        return _surfaceView.getWidth();
    }

    public int getStreamHeight() {
        return _surfaceView.getHeight();
    }

    /**
     * Selects the preview size lazily on the first call; that needs an open camera, so call it
     * only after surfaceCreated has opened one.
     */
    public int getPreviewWidth() {
        if(_width==-1) {
            setupPreviewSize();
        }
        return _width;
    }

    public int getPreviewHeight() {
        if(_height==-1){
            setupPreviewSize();
        }

        return _height;
    }

    public void setCameraId(int cameraId) {

        _cameraId = cameraId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel ends the timer's background thread before the activity goes away.
        _timer.cancel();
        super.onDestroy();
    }

    /**
     * Records the supported focus and flash modes, chooses _focusMode, sets the flash mode
     * directly on params and returns them. The focus mode is only stored here and is applied later
     * by surfaceCreated.
     */
    private Camera.Parameters checkParams(Camera.Parameters params) {
        // checking preview sizes
        List<Camera.Size> sizes = _camera.getParameters().getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            Log.d(TAG, "previewsizes: " + size.width + " x " + size.height);
        }
        _focusModes = params.getSupportedFocusModes(); // checking focus Modes
        Log.d(TAG, "focusModes: " + _focusModes);
        _flashModes = params.getSupportedFlashModes(); // checking flash modes
        Log.d(TAG, "flashModes: "+_flashModes);

        if (_focusModes != null) {
            // Preference order: continuous picture when auto is also supported, then auto,
            // otherwise fixed or infinity, with infinity winning if both are listed. Example:
            // modes [fixed, infinity] give infinity and disable the TouchView.
            _cameraHasAutoFocus = _focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            if (_cameraHasAutoFocus) {
                _focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                if (_focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
                    _cameraHasAutoFocus = true;
                    _focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                }
            }else{
                if (_focusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)){
                    _focusMode = Camera.Parameters.FOCUS_MODE_FIXED;
                    _touchView.setDisabled(true);
                }
                if (_focusModes .contains(Camera.Parameters.FOCUS_MODE_INFINITY)){
                    _focusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
                    _touchView.setDisabled(true);
                }
            }

            Log.d(TAG, "focus mode preselected: " + _focusMode);
        }else{
            Log.d(TAG, "no focus modes available.");
        }
        // A null list leaves the flash setting untouched.
        if(_flashModes !=null){
            // set flash mode to auto if possible, otherwise simply off.
            if (_flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
                Log.d(TAG, "setting flash mode to: auto");
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            else {
                Log.d(TAG, "setting flash mode to: off");
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }else{
            Log.d(TAG, "no flash modes available.");
        }

        return params;
    }

    /**
     * Call this once with the preview view before its surface is created, since the camera
     * callbacks and checkParams use the TouchView made here. The listener is attached before
     * _touchView exists, which works because it only reads the field when a touch arrives.
     */
    public void setupView(SurfaceView surfaceView) {
        try {
            _surfaceView = surfaceView;
            _surfaceHolder = _surfaceView.getHolder();
            _surfaceHolder.addCallback(this);
            _surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // add Touch Event Listener
            _surfaceView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    Log.d("focus", "on Touch Event!");

                    // Touches before the camera opens or after it is released are consumed without
                    // action.
                    if (_camera!=null) {
                        setIsFocusing(true);

                        Log.d("focus", event.getX() + " - " + event.getY());

                        if (_solution == null) {
                            _solution = _transformation2D2D.initialize2DMapping(_surfaceView.getWidth(),_surfaceView.getHeight());
                        }

                        // focus is always set on the centre of the view, not on the touch point
                        double[] coords = {_touchView.getWidth()/2, _touchView.getHeight()/2};
                        _touchView.setCoordX((int) coords[0]);
                        _touchView.setCoordY((int) coords[1]);
                        _touchView.setTapped(true);

                        _touchView.setSuccess(false);
                        _touchView.setNosuccess(false);
                        _touchView.setDraw(true);
                        _touchView.invalidate();

                        // The centre point goes through _transformation2D2D.map with _solution,
                        // and the first two results become the centre of the focus square.
                        double[] newCoords = _transformation2D2D.map(coords, _solution);
                        double x = newCoords[0];
                        double y = newCoords[1];

                        // Square of side _focusAreaSize centred on (x, y). With x=100, y=200 and
                        // size 25 it is left 88, top 188, right 113, bottom 213, since Math.round
                        // rounds halves up.
                        Rect focusRect = new Rect(
                                (int) Math.round(x-_focusAreaSize/2.0),
                                (int) Math.round(y-_focusAreaSize/2.0),
                                (int) Math.round(_focusAreaSize/2.0+x),
                                (int) Math.round(_focusAreaSize/2.0+y)
                        );

                        Camera.Parameters parameters = _camera.getParameters();
                        // Switches to one-shot auto focus for the tap; the callback below
                        // restores the preselected mode so continuous focus resumes afterwards.
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        // A focus area is passed only when the camera supports at least one;
                        // weight 1000 is the highest the Camera.Area API allows.
                        if (parameters.getMaxNumFocusAreas() > 0) {
                            List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                            focusAreas.add(new Camera.Area(focusRect, 1000));
                            parameters.setFocusAreas(focusAreas);
                        }

                        Log.d(TAG,"areas: "+parameters.getFocusAreas());

                        try {
                            _camera.setParameters(parameters);
                            _camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean b, Camera camera) {
                                    // Runs after the one-shot focus ends; the preselected mode is
                                    // put back before the indicator is updated, whatever the
                                    // result.
                                    Camera.Parameters params = _camera.getParameters();
                                    params.setFocusMode(_focusMode);

                                    _camera.setParameters(params);

                                    // Both branches show the outcome, then hide the indicator 400
                                    // ms later through a Handler bound to the current thread's
                                    // looper.
                                    if(b){
                                        setIsFocusing(false);
                                        _touchView.setSuccess(true);
                                        _touchView.invalidate();

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                _touchView.setDraw(false);
                                                _touchView.invalidate();
                                            }
                                        }, 400);

                                    }else{
                                        setIsFocusing(false);
                                        _touchView.setNosuccess(true);
                                        _touchView.invalidate();

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                _touchView.setDraw(false);
                                                _touchView.invalidate();
                                            }
                                        }, 400);
                                    }
                                }


                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // the camera rejected the tap's focus: the indicator is cleared
                            setIsFocusing(false);
                            _touchView.setDraw(false);
                        }
                    }

                    return true;
                }
            });

            _touchView = new TouchView(getApplicationContext());
            ViewGroup rootView = (ViewGroup)_surfaceView.getRootView();
            rootView.addView(_touchView);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Returns the size whose height is nearest the requested height; width is not compared, and
     * the first of equally near sizes wins. Example: heights 720, 1080 and 480 with target 1000
     * give differences 280, 80 and 520, so the 1080 entry is chosen. An empty list returns null,
     * and a list whose differences all reach 10000 returns the first entry.
     */
    private Camera.Size getMinDistanceSize(ArrayList<Camera.Size> sizes, int width, int height)
    {
        Camera.Size result = null;
        double mindist=10000.0;
        int id = 0;
        if(sizes.size()!=0)
        {
            for(int i=0; i<sizes.size();i++)
            {
                if(mindist>Math.abs(sizes.get(i).height-height))
                {
                    mindist = Math.abs(sizes.get(i).height-height);
                    id=i;
                }
            }
            result = sizes.get(id);
        }

        return result;
    }

    /**
     * Returns the list entry nearest the given ratio, with the first winning on ties, or the given
     * ratio itself when the list is empty; the parameter hides the static field of the same name.
     */
    private Double getMinDistanceAspectRatio(ArrayList<Double> aspectRatios, Double _aspectRatio)
    {
        Double result = _aspectRatio;
        double mindist=10000.0;
        Log.d(TAG,"wish: "+_aspectRatio);
        if(aspectRatios.size()!=0)
        {
            for(int i=0; i<aspectRatios.size();i++)
            {
                Log.d(TAG,result+" - "+aspectRatios.get(i)+" -- "+Math.abs(aspectRatios.get(i)-_aspectRatio));

                if(mindist>Math.abs(aspectRatios.get(i)-_aspectRatio))
                {
                    mindist = Math.abs(aspectRatios.get(i)-_aspectRatio);
                    result=aspectRatios.get(i);
                }
            }

        }

        return result;
    }

    /**
     * Reads the display's real size and groups the supported sizes by exact ratio. The result
     * comes from getMinDistanceSize over all supported sizes and depends only on the height
     * argument.
     */
    private Camera.Size getPreviewSize(int width, int height)
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        double ar = ((double)p.x)/p.y;
        Log.d(TAG, "ar: "+ar+" "+p.x+" "+p.y);
        // The second assignment keeps display height over width. On a 1080x1920 portrait display
        // ar is 1.777..., the same double as a 1920x1080 size's width/height, so that size lands
        // in correctAspectRatioSizes.
        ar = ((double)p.y)/p.x;
        Log.d(TAG, "ar: "+ar);

        Camera.Parameters params = _camera.getParameters();
        List<Camera.Size> sizes =  params.getSupportedPreviewSizes();
        ArrayList<Camera.Size> allSizes = new ArrayList<Camera.Size>();
        ArrayList<Camera.Size> correctAspectRatioSizes = new ArrayList<Camera.Size>();
        HashMap<Double, ArrayList<Camera.Size>> map= new HashMap<Double, ArrayList<Camera.Size>>();
        for(int i=0; i<sizes.size(); i++)
        {
            // Only exact ratio matches count here, but sizes with the same exact ratio give
            // identical doubles, so 1920x1080 and 1280x720 share one key.
            if((double)sizes.get(i).width/sizes.get(i).height==ar)
            {
                correctAspectRatioSizes.add(sizes.get(i));
            }
            Double key = (double)sizes.get(i).width/sizes.get(i).height;
            ArrayList<Camera.Size>tmpSizes =  map.get(key);
            if(tmpSizes == null) {
                tmpSizes = new ArrayList<Camera.Size>();
            }
            tmpSizes.add(sizes.get(i));
            map.put(key, tmpSizes);

            allSizes.add(sizes.get(i));
        }

        // the size is chosen among all supported sizes, closest in height to the wish
        return getMinDistanceSize(allSizes, width, height);
    }

    public Camera getCamera() {
        return _camera;
    }

    /**
     * Caches the chosen size in _width and _height; needs an open camera.
     */
    private void setupPreviewSize() {
        Camera.Size size = getPreviewSize(_wishWidth,_wishHeight);
        Log.d(TAG, "size selected: "+size.width+" x "+size.height);
        _width = size.width;
        _height = size.height;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        try {
            Log.d(TAG,"open camera "+_cameraId);
            // On failure the method returns with _camera still null, which surfaceDestroyed
            // checks.
            _camera = Camera.open(_cameraId);
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);

        android.view.ViewGroup.LayoutParams lp = _surfaceView.getLayoutParams();

        // getPreviewWidth here triggers the size selection, so it must come after Camera.open.
        Log.d(TAG, "preview : " + getPreviewWidth() + " x " + getPreviewHeight());

        lp.width = p.x;
        // Keeps the preview's ratio at full display width using preview width over height. For
        // example, display width 1080 with a 1920x1080 preview gives 1080*1920/1080 = 1920, and
        // integer division truncates any remainder.
        lp.height = (p.x*getPreviewWidth()/getPreviewHeight());
        Log.d(TAG, "lp " + lp.width + " x " + lp.height);
        _surfaceView.setLayoutParams(lp);

        // Need to make sure to call this for custom views
        _surfaceView.setWillNotDraw(false);

        // A failure in the block below, such as a rejected preview size, is only logged. The
        // parameters are then fetched again so the focus step starts from what the camera
        // accepted.
        Camera.Parameters param = _camera.getParameters();

        // checking camera parameters
        try {
            param = checkParams(param);

            // setting PreviewSize for Camera
            if (_width == -1)
            {
                setupPreviewSize();
            }
            param.setPreviewSize(_width, _height);
            param.setPreviewFormat(ImageFormat.NV21);
            _camera.setParameters(param);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage() + " previewsize...");
        }

        param = _camera.getParameters();
        // setting focus mode
        try {
            // If the focus mode is rejected, the outer catch skips the preview start but still
            // sets the display orientation. A failure while starting the preview returns before
            // that.
            param.setFocusMode(_focusMode);
            _camera.setParameters(param);

            // setting preview callback and display, starting camera
            try {
                _camera.setPreviewCallback(this);
                _camera.setPreviewDisplay(_surfaceHolder);
                _camera.startPreview();

                // Move callbacks are registered only when auto focus is supported, so fixed-focus
                // cameras never update the indicator this way.
                if (_cameraHasAutoFocus) {
                    _camera.setAutoFocusMoveCallback(this);
                }
            } catch (Exception e) {
                System.err.println(e);
                return;
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }

        CameraUtils.setCameraDisplayOrientation(this, _cameraId, _camera);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
        // Reapplies the display orientation whenever the surface format or size changes.
        CameraUtils.setCameraDisplayOrientation(this, _cameraId, _camera);
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        Log.d(TAG, "surface destroyed...");
        // the camera is null when opening it failed in surfaceCreated
        if (_camera == null) {
            return;
        }
        // The preview stops and the frame callback is cleared before release. The field is then
        // nulled, so the touch listener and later calls see no camera.
        _camera.stopPreview();
        _camera.setPreviewCallback(null);
        _camera.release();
        _camera = null;
    }

    /**
     * Returns the package-visible _backCamera flag, which is false by default.
     */
    public boolean isBackCamera() {
        return _backCamera;
    }
}
