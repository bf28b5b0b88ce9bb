/*
 * A measuring overlay view that turns touches into distance or speed readings and draws guides,
 * masks and text for them. In height (mode 0) and width (mode 1) modes, onTouch moves a centre
 * point. The two guide lines sit mirrored about the view's middle, and their pixel gap, the known
 * target size, the camera view angle and a per-zoom-level scale factor give targetDistance. In
 * speed mode (mode 3), drags inside a frame are timed to turn pixel movement at a fixed distance
 * into speed samples and averages. showTarget or showSpeed chooses the mode and fills the hint
 * strings. They, and resetMeasure, set isPreviewRun so that the next onDraw redoes the layout
 * before drawing.
 */
package kr.dradavan.distance;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * DistanceView 
 * - Custom view class
 * - Draw measure view on Canvas  
 * - Manipulate user input  
 * - Calculate distance 
 */
// ---------------------------------------------------------------------------
public final class DistanceView extends View implements View.OnTouchListener {
    /**
     * The larger and smaller of the view's width and height, read during the layout pass in
     * onDraw. All drawing and hit-testing use longSide as the horizontal extent and shortSide as
     * the vertical one.
     */
    private int longSide;
    private int shortSide;

    /**
     * The current touch point. In height mode its distance from the vertical middle sets half the
     * gap between the guide lines, and in width mode centerX does the same horizontally. In speed
     * mode it is the last accepted drag position.
     */
    private float centerX = 0;
    private float centerY = 0;
    /**
     * In distance modes this is shortSide/18 in integer division, for example 60 for a 1080-pixel
     * short side. In speed mode it is half the box bitmap's width plus one.
     */
    private float margin; // view margin width 

    /**
     * In distance modes these hold the full pixel gap between the mirrored guide lines plus one.
     * In speed mode offsetX is the horizontal drag since the last accepted position.
     */
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * Set only in the speed-mode layout, as longSide minus both margins. This is the pixel width
     * that the horizontal view angle is spread over in the speed formula.
     */
    private float usableWidth;
    /**
     * The distance on the target plane covered by one accepted drag step, in the same unit as
     * targetDistance.
     */
    private float moveDistance;
    /**
     * Computed from the guide-line gap in distance modes. In speed mode it is the fixed distance
     * passed to showSpeed.
     */
    private float targetDistance = 0; // Target distance

    /**
     * Copied in showTarget only to build the target text. The distance formulas read
     * SmartDistance.targetHeight and targetWidth instead.
     */
    private float savedHeight = 0; // Target height
    private float savedWidth = 0; // Target width

    /**
     * The unit returned by formatDistance each time a distance screen is drawn. It is placed right
     * after the value text.
     */
    private String distanceUnit;
    private String unitSuffix;
    /**
     * speedUnit labels the per-second average and speedRateUnit the per-hour or knot values. Both
     * are set only in showSpeed.
     */
    private String speedUnit;
    private String speedRateUnit;
    /**
     * In distance modes onTouch rewrites this, and formatDistance rewrites it again during
     * drawing. In speed mode it holds the whole "label : value unit" line built in showSpeed.
     */
    private String distanceText = "0.0";
    /**
     * targetText is targetLabel + " : " + targetValue. The label and value parts are drawn
     * separately on two rows when the arrow buttons are shown.
     */
    private String targetText = "";
    private String targetLabel = "";
    private String targetValue = "";

    /**
     * This can be null until setSoundPlayer runs, so every playSound call checks it first.
     */
    private SoundPlayer soundPlayer;
    private int mode = 0; // 0:Portrait/Height, 1:Landscape/Width, 3:Speed 
    /**
     * The number of accepted move samples since the last touch-down. The first one only sets the
     * start position and is left out of the averages.
     */
    private int sampleCount = 0;
    /**
     * Indexes modeTitle and modeText, which have three entries, so it must stay between 0 and 2.
     */
    private int touchState = 0; // 0:Start, 1:Touched, 2:Released

    /**
     * Before averaging, speed is in distance units per second. averageSpeed stays per second,
     * while averageAltSpeed and the shown speed are converted to per-hour or knot units.
     */
    private float speed = 0;
    private float averageSpeed = 0;
    private float averageAltSpeed = 0;
    private String speedText = "0";
    private String averageSpeedText = "0";
    private String averageAltSpeedText = "0";

    private boolean isZoomSupported = true;
    /**
     * One factor per zoom level; entry 0 is 1.0 in every table. Distance is divided by the factor,
     * so 0.5 doubles the reported distance. The layout pass replaces this array with the table for
     * SmartDistance.zoomModel.
     */
    private float[] scaleSet = {1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};  // Scale factor per zoom level
    /**
     * The level is static, so every instance shares it. It indexes scaleSet, so it must stay
     * between 0 and 5.
     */
    private static int scaleIndex = 0; // Zoom level

    /**
     * An icon size from DeviceUtils, used to place the speed-mode frame and the texts above it.
     */
    private int cameraSize = 0;
    /**
     * When true, the next onDraw redoes the layout from the current view size and mode, then
     * clears the flag.
     */
    private boolean isPreviewRun = true;
    /**
     * Field initialisers run after the super constructor, so getContext() is already set here.
     * This starts as pixels per millimetre (ydpi / 25.4). The layout pass replaces it when
     * SmartDistance.deviceWidth is above 1, and it sizes the arrow markers in drawScale.
     */
    private float dpRatio = getContext().getResources().getDisplayMetrics().ydpi / 25.4f;

    /**
     * Millisecond timestamps used to limit how often touches move the point or produce speed
     * samples.
     */
    private long systemTime = 0;
    private long touchTime = 0;
    /**
     * A ring buffer of speed samples whose index and samples array onTouch works on directly. A
     * zero entry counts as an unfilled slot.
     */
    SampleBuffer speedSampleBuffer = new SampleBuffer(this, new EmptyHolder());

    /**
     * One Paint shared by all drawing. Each block sets the colour, style, stroke width and text
     * size it needs, so leftover state from an earlier block can carry over.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every mask and frame rectangle so drawing creates no new objects.
     */
    private final Rect maskRect = new Rect();
    /**
     * The speed-mode frame, set only in the speed layout. Drag samples are taken only inside it,
     * and the masks are drawn around it.
     */
    private Rect gridRect = new Rect();
    private Context context;
    private Path path;

    // Preload colors
    private final int colorMask;
    private final int colorGrid;
    private final int colorWhite;
    private final int colorBlack;
    private final int colorGreen;
    private final int colorOrange;

    // Bitmap resources
    private Bitmap imageMarker;
    private Bitmap imageBox;
    private Bitmap imageUp;
    private Bitmap imageDn;
    private Bitmap imageLt;
    private Bitmap imageRt;
    /**
     * The "Off" variants are drawn instead when the zoom level is at its upper or lower limit.
     */
    private Bitmap imageZoomIn;
    private Bitmap imageZoomOut;
    private Bitmap imageZoomInOff;
    private Bitmap imageZoomOutOff;

    /**
     * Three strings each, indexed by touchState. They are filled by showTarget or showSpeed, so
     * one of those must run before the hint texts are drawn.
     */
    private String[] modeTitle;
    private String[] modeText;

    // ---------------------------------------------------------------------------
    /**
     * Constructor. 
     * After loading view file, set listener
     */
    public DistanceView(Context context, AttributeSet attrs) {
        // All bitmaps and colours are decoded once here so that onDraw does no resource loading.
        super(context, attrs);

        this.context = context;
        path = new Path();
    
        // Preload the colors and bitmap resources
        Resources res = getResources();
        colorMask = res.getColor(R.color.mask_color);
        colorGrid = res.getColor(R.color.frame_color);
        colorWhite = res.getColor(R.color.white_color);
        colorBlack = res.getColor(R.color.black_color);
        colorGreen = res.getColor(R.color.green_color);
        colorOrange = res.getColor(R.color.orange_color);

        imageMarker = BitmapFactory.decodeResource(getResources(), R.drawable.cross_compass);
        imageBox = BitmapFactory.decodeResource(getResources(), R.drawable.box);
        imageUp = BitmapFactory.decodeResource(getResources(), R.drawable.navi_up);
        imageDn = BitmapFactory.decodeResource(getResources(), R.drawable.navi_down);
        imageLt = BitmapFactory.decodeResource(getResources(), R.drawable.navi_left);
        imageRt = BitmapFactory.decodeResource(getResources(), R.drawable.navi_right);

        imageZoomIn = BitmapFactory.decodeResource(getResources(), R.drawable.map_in);
        imageZoomOut = BitmapFactory.decodeResource(getResources(), R.drawable.map_out);
        imageZoomInOff = BitmapFactory.decodeResource(getResources(), R.drawable.map_in_no);
        imageZoomOutOff = BitmapFactory.decodeResource(getResources(), R.drawable.map_out_no);
    
        modeTitle = new String[3];
        modeText = new String[3];

        // Routes touches to onTouch, whose true return value keeps the whole down, move and up
        // sequence coming to this view.
        setOnTouchListener(this);
        setFocusable(true); // Make sure we get keypad events
        // Keeping focus in touch mode lets onKeyDown go on receiving the volume keys after the
        // screen is touched.
        setFocusableInTouchMode(true);
    }

    /**
     * Sets the zoom level
     */
    protected static void setScaleIndex(int index) {
        // Stores the level with no range check and no Preview.setZoom call, unlike
        // applyScaleIndex. Callers must pass a level from 0 to 5 that is within
        // DeviceUtils.maxZoomLevel.
        scaleIndex = index;
    }

    // ---------------------------------------------------------------------------
    @Override
    public void onDraw(Canvas canvas) {
        // Define coordinates and margin (add screen orientation)
        if (isPreviewRun) {
            // The layout pass runs only while isPreviewRun is set. It measures the view and
            // derives margins, centre, scale table and frame, then clears the flag.
            longSide = Math.max(this.getWidth(), this.getHeight());
            shortSide = Math.min(this.getWidth(), this.getHeight());
            cameraSize = DeviceUtils.getIconSize(context, true);

            // Overrides the ydpi-based ratio with longSide divided by SmartDistance.deviceWidth,
            // which changes the size of the drawn arrow markers.
            if (SmartDistance.deviceWidth > 1) {
                dpRatio = Math.max(longSide, shortSide) / SmartDistance.deviceWidth;
            }

            // In distance modes the centre is reset to the view's middle in integer pixels. For
            // example 1920 by 1080 gives 960, 540, so the guide lines start together at the
            // middle.
            if (mode < 3) {
                // distance screen
                margin = shortSide/18;

                centerX = longSide/2;
                centerY = shortSide/2;
        
                // Picks the per-level scale table. Each case writes all six entries, and unlisted
                // models get the default table. For example, model 11 at level 2 uses 0.48, which
                // makes the reported distance about 2.08 times that at level 0.
                int model = SmartDistance.zoomModel;

                scaleSet = new float[] {1.00f, 1.00f, 1.00f, 1.00f, 1.00f, 1.00f};

                switch (model) {
                    case 0:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 1.00f;
                        scaleSet[2] = 1.00f;
                        scaleSet[3] = 1.00f;
                        scaleSet[4] = 1.00f;
                        scaleSet[5] = 1.00f;
                        break;
                    case 11:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.65f;
                        scaleSet[2] = 0.48f;
                        scaleSet[3] = 0.39f;
                        scaleSet[4] = 0.32f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 12:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.86f;
                        scaleSet[2] = 0.72f;
                        scaleSet[3] = 0.59f;
                        scaleSet[4] = 0.46f;
                        scaleSet[5] = 0.29f;
                        break;
                    case 13:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.72f;
                        scaleSet[2] = 0.57f;
                        scaleSet[3] = 0.48f;
                        scaleSet[4] = 0.42f;
                        scaleSet[5] = 0.36f;
                        break;
                    case 14:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.69f;
                        scaleSet[2] = 0.46f;
                        scaleSet[3] = 0.31f;
                        scaleSet[4] = 0.21f;
                        scaleSet[5] = 0.14f;
                        break;
                    case 15:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.82f;
                        scaleSet[2] = 0.70f;
                        scaleSet[3] = 0.61f;
                        scaleSet[4] = 0.53f;
                        scaleSet[5] = 0.53f;
                        break;
                    case 16:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.78f;
                        scaleSet[2] = 0.61f;
                        scaleSet[3] = 0.46f;
                        scaleSet[4] = 0.37f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 17:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.69f;
                        scaleSet[2] = 0.53f;
                        scaleSet[3] = 0.43f;
                        scaleSet[4] = 0.36f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 18:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.70f;
                        scaleSet[2] = 0.49f;
                        scaleSet[3] = 0.34f;
                        scaleSet[4] = 0.24f;
                        scaleSet[5] = 0.14f;
                        break;
                    case 19:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.83f;
                        scaleSet[2] = 0.68f;
                        scaleSet[3] = 0.42f;
                        scaleSet[4] = 0.24f;
                        scaleSet[5] = 0.14f;
                        break;
                    case 20:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.48f;
                        scaleSet[2] = 0.32f;
                        scaleSet[3] = 0.24f;
                        scaleSet[4] = 0.19f;
                        scaleSet[5] = 0.16f;
                        break;
                    case 21:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.48f;
                        scaleSet[2] = 0.30f;
                        scaleSet[3] = 0.23f;
                        scaleSet[4] = 0.18f;
                        scaleSet[5] = 0.14f;
                        break;
                    case 22:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.44f;
                        scaleSet[2] = 0.29f;
                        scaleSet[3] = 0.20f;
                        scaleSet[4] = 0.16f;
                        scaleSet[5] = 0.13f;
                        break;
                    case 23:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.79f;
                        scaleSet[2] = 0.62f;
                        scaleSet[3] = 0.47f;
                        scaleSet[4] = 0.37f;
                        scaleSet[5] = 0.37f;
                        break;
                    case 30:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.70f;
                        scaleSet[2] = 0.54f;
                        scaleSet[3] = 0.42f;
                        scaleSet[4] = 0.36f;
                        scaleSet[5] = 0.31f;
                        break;
                    case 31:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.92f;
                        scaleSet[2] = 0.84f;
                        scaleSet[3] = 0.79f;
                        scaleSet[4] = 0.74f;
                        scaleSet[5] = 0.69f;
                        break;
                    case 32:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.46f;
                        scaleSet[2] = 0.30f;
                        scaleSet[3] = 0.23f;
                        scaleSet[4] = 0.18f;
                        scaleSet[5] = 0.14f;
                        break;
                    case 33:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.70f;
                        scaleSet[2] = 0.46f;
                        scaleSet[3] = 0.32f;
                        scaleSet[4] = 0.21f;
                        scaleSet[5] = 0.16f;
                        break;
                    case 34:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.81f;
                        scaleSet[2] = 0.62f;
                        scaleSet[3] = 0.48f;
                        scaleSet[4] = 0.37f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 40:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.79f;
                        scaleSet[2] = 0.62f;
                        scaleSet[3] = 0.48f;
                        scaleSet[4] = 0.38f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 41:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.83f;
                        scaleSet[2] = 0.69f;
                        scaleSet[3] = 0.58f;
                        scaleSet[4] = 0.48f;
                        scaleSet[5] = 0.38f;
                        break;
                    case 42:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.48f;
                        scaleSet[2] = 0.32f;
                        scaleSet[3] = 0.24f;
                        scaleSet[4] = 0.19f;
                        scaleSet[5] = 0.14f;
                        break;
                    case 43:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.78f;
                        scaleSet[2] = 0.63f;
                        scaleSet[3] = 0.51f;
                        scaleSet[4] = 0.44f;
                        scaleSet[5] = 0.38f;
                        break;
                    case 44:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.85f;
                        scaleSet[2] = 0.68f;
                        scaleSet[3] = 0.53f;
                        scaleSet[4] = 0.35f;
                        scaleSet[5] = 0.35f;
                        break;
                    case 45:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.68f;
                        scaleSet[2] = 0.46f;
                        scaleSet[3] = 0.31f;
                        scaleSet[4] = 0.22f;
                        scaleSet[5] = 0.15f;
                        break;
                    case 46:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.81f;
                        scaleSet[2] = 0.67f;
                        scaleSet[3] = 0.51f;
                        scaleSet[4] = 0.41f;
                        scaleSet[5] = 0.29f;
                        break;
                    case 47:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.70f;
                        scaleSet[2] = 0.53f;
                        scaleSet[3] = 0.43f;
                        scaleSet[4] = 0.35f;
                        scaleSet[5] = 0.29f;
                        break;
                    case 48:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.67f;
                        scaleSet[2] = 0.50f;
                        scaleSet[3] = 0.40f;
                        scaleSet[4] = 0.32f;
                        scaleSet[5] = 0.29f;
                        break;
                    case 49:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.44f;
                        scaleSet[2] = 0.30f;
                        scaleSet[3] = 0.23f;
                        scaleSet[4] = 0.19f;
                        scaleSet[5] = 0.15f;
                        break;
                    case 60:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.84f;
                        scaleSet[2] = 0.71f;
                        scaleSet[3] = 0.60f;
                        scaleSet[4] = 0.51f;
                        scaleSet[5] = 0.43f;
                        break;
                    case 61:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.92f;
                        scaleSet[2] = 0.86f;
                        scaleSet[3] = 0.78f;
                        scaleSet[4] = 0.73f;
                        scaleSet[5] = 0.65f;
                        break;
                    case 62:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.94f;
                        scaleSet[2] = 0.88f;
                        scaleSet[3] = 0.81f;
                        scaleSet[4] = 0.75f;
                        scaleSet[5] = 0.73f;
                        break;
                    case 63:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.87f;
                        scaleSet[2] = 0.76f;
                        scaleSet[3] = 0.63f;
                        scaleSet[4] = 0.55f;
                        scaleSet[5] = 0.45f;
                        break;
                    case 70:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.77f;
                        scaleSet[2] = 0.61f;
                        scaleSet[3] = 0.47f;
                        scaleSet[4] = 0.37f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 71:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.85f;
                        scaleSet[2] = 0.68f;
                        scaleSet[3] = 0.51f;
                        scaleSet[4] = 0.44f;
                        scaleSet[5] = 0.34f;
                        break;
                    case 72:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.81f;
                        scaleSet[2] = 0.64f;
                        scaleSet[3] = 0.51f;
                        scaleSet[4] = 0.41f;
                        scaleSet[5] = 0.30f;
                        break;
                    case 73:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.85f;
                        scaleSet[2] = 0.74f;
                        scaleSet[3] = 0.59f;
                        scaleSet[4] = 0.49f;
                        scaleSet[5] = 0.31f;
                        break;
                    case 74:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.74f;
                        scaleSet[2] = 0.54f;
                        scaleSet[3] = 0.39f;
                        scaleSet[4] = 0.28f;
                        scaleSet[5] = 0.19f;
                        break;
                    case 81: 
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.66f;
                        scaleSet[2] = 0.48f;
                        scaleSet[3] = 0.40f;
                        scaleSet[4] = 0.34f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 82:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.70f;
                        scaleSet[2] = 0.55f;
                        scaleSet[3] = 0.44f;
                        scaleSet[4] = 0.37f;
                        scaleSet[5] = 0.34f;
                        break;
                    case 83:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.81f;
                        scaleSet[2] = 0.64f;
                        scaleSet[3] = 0.51f;
                        scaleSet[4] = 0.41f;
                        scaleSet[5] = 0.30f;
                        break;
                    case 84:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.66f;
                        scaleSet[2] = 0.50f;
                        scaleSet[3] = 0.40f;
                        scaleSet[4] = 0.33f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 85:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.61f;
                        scaleSet[2] = 0.37f;
                        scaleSet[3] = 0.21f;
                        scaleSet[4] = 0.14f;
                        scaleSet[5] = 0.09f;
                        break;
                    case 86:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.70f;
                        scaleSet[2] = 0.47f;
                        scaleSet[3] = 0.32f;
                        scaleSet[4] = 0.22f;
                        scaleSet[5] = 0.15f;
                        break;
                    case 87:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.84f;
                        scaleSet[2] = 0.69f;
                        scaleSet[3] = 0.55f;
                        scaleSet[4] = 0.41f;
                        scaleSet[5] = 0.22f;
                        break;
                    case 88:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.82f;
                        scaleSet[2] = 0.62f;
                        scaleSet[3] = 0.43f;
                        scaleSet[4] = 0.36f;
                        scaleSet[5] = 0.28f;
                        break;
                    case 89:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.80f;
                        scaleSet[2] = 0.62f;
                        scaleSet[3] = 0.48f;
                        scaleSet[4] = 0.37f;
                        scaleSet[5] = 0.29f;
                        break;
                    default:
                        scaleSet[0] = 1.00f;
                        scaleSet[1] = 0.79f;
                        scaleSet[2] = 0.64f;
                        scaleSet[3] = 0.51f;
                        scaleSet[4] = 0.41f;
                        scaleSet[5] = 0.31f;
                }

                // Refreshed on every layout, so the zoom buttons and zoom keys follow Preview's
                // current answer.
                isZoomSupported = Preview.isZoomSupported();
            }
        
            else {
                // speed screen
                margin = imageBox.getWidth()/2 + 1;
            
                // The camera view frame is defined after setting the margin 
                gridRect.set((int)margin, (int)(cameraSize*(SmartDistance.isSensor30 ? 1.9f : 1.5f)), (int)(longSide-margin), shortSide*4/5);

                // define horizontal/vertical position according to the view size
                centerX = longSide/2;
                // The marker and box are drawn above centerY, so it is moved down by half the
                // marker height. The frame set just above runs from the margins to shortSide*4/5,
                // with its top at 1.9 or 1.5 times cameraSize depending on
                // SmartDistance.isSensor30.
                centerY = shortSide/2 + imageMarker.getHeight()/2;

                // For example, a 1920-pixel long side with a 100-pixel box bitmap gives margin 51
                // and usableWidth 1818.
                usableWidth = longSide - margin*2;
            }

            // The size is not read again until showTarget, showSpeed or resetMeasure sets the
            // flag.
            isPreviewRun = false;
        }

        // Make & apply mask
        paint.setColor(colorMask);

        // Height mode (portrait)
        if (mode == 0) {
        
            // The top mask ends at the upper guide line, shortSide/2 - |shortSide/2 - centerY|.
            // For example, shortSide 1080 and centerY 400 give lines at 400 and 680, with masks
            // over 0–400 and 680–1080. A touch above or below the middle gives the same band.
            maskRect.set((int)margin, 0, (int)(longSide-margin), (int)(shortSide/2 - Math.abs(shortSide/2 - centerY)));
            canvas.drawRect(maskRect, paint);

            maskRect.set((int)margin, (int)(shortSide/2 + Math.abs(shortSide/2 - centerY)), (int)(longSide-margin), shortSide);
            canvas.drawRect(maskRect, paint);

            // The side strips cover the full height beyond the margins, so the unmasked area lies
            // between the margins and the two lines.
            maskRect.set(0, 0, (int)margin, shortSide);
            canvas.drawRect(maskRect, paint);

            maskRect.set((int)(longSide-margin), 0, longSide, shortSide);
            canvas.drawRect(maskRect, paint);
        }
    
        // Width mode (landscape)
        else if (mode == 1) {
      
            // The left and right masks run between the top and bottom strips, each shortSide/9 +
            // margin tall. For example, 1080 and 60 give 180, so these span y 180 to 900 and stop
            // at the mirrored vertical lines.
            maskRect.set(0, (int)(shortSide/9f + margin), (int)(longSide/2 - Math.abs(longSide/2 - centerX)), (int)(shortSide - margin - shortSide/9f));
            canvas.drawRect(maskRect, paint);

            maskRect.set((int)(longSide/2 + Math.abs(longSide/2 - centerX)), (int)(shortSide/9f + margin), longSide, (int)(shortSide - margin - shortSide/9f));
            canvas.drawRect(maskRect, paint);

            // The top and bottom strips span the full width, so the open area is bounded above and
            // below by fixed strips and at the sides by the guide lines.
            maskRect.set(0, 0, longSide, (int)(shortSide/9f + margin));
            canvas.drawRect(maskRect, paint);

            maskRect.set(0, (int)(shortSide - margin - shortSide/9f), longSide, shortSide);
            canvas.drawRect(maskRect, paint);
        }
    
        // Speed mode
        else {
            // upper area
            maskRect.set(0, 0, longSide, gridRect.top);
            // Four masks surround gridRect. The right and lower masks start one pixel past the
            // frame's right and bottom edges.
            canvas.drawRect(maskRect, paint);

            // left side area
            maskRect.set(0, gridRect.top, gridRect.left, gridRect.bottom+1);
            canvas.drawRect(maskRect, paint);

            // right side area
            maskRect.set(gridRect.right+1, gridRect.top, longSide, gridRect.bottom+1);
            canvas.drawRect(maskRect, paint);

            // lower area
            maskRect.set(0, gridRect.bottom+1, longSide, shortSide);
            canvas.drawRect(maskRect, paint);

      // Outer rect : draw frame column
      paint.setColor(colorGrid);
      // Draws the frame as a 3-pixel outline. It then resets to width 1 and FILL because the speed
      // texts that follow are drawn filled. The paint keeps the frame colour for the next few
      // texts.
      paint.setStrokeWidth(3);
      paint.setStyle(Paint.Style.STROKE);
      maskRect.set(gridRect.left, gridRect.top, gridRect.right, gridRect.bottom);
      canvas.drawRect(maskRect, paint);
      paint.setStrokeWidth(1);
      paint.setStyle(Paint.Style.FILL);
        }
    
        // Height/width mode
        if (mode < 3) {
          // Concentric circles in the center
          paint.setColor(colorGreen);
      
          // The circle radii use integer division of shortSide by 36, 18 and 12. For example, 1080
          // gives 30, 60 and 90 pixels around the touch point.
          paint.setStyle(Paint.Style.STROKE);
    
          // draw circles
          canvas.drawCircle(centerX, centerY, shortSide/36, paint);
          canvas.drawCircle(centerX, centerY, shortSide/18, paint);
          canvas.drawCircle(centerX, centerY, shortSide/12, paint);
        
          // The width of 2 carries over to the guide lines in drawScale; it is reset to 1 after
          // them.
          paint.setStrokeWidth(2);
          paint.setStyle(Paint.Style.FILL);

          // Zoom buttons appear only when the camera supports zoom and the option is on. The "Off"
          // images mark a button at its limit.
          if (isZoomSupported && SmartDistance.isZoomDistance) {
              // The zoom-in button sits just above the vertical middle and the zoom-out button
              // just below it, matching the touch zones in onTouch. At the top level and at level
              // 0 the dimmed bitmaps are drawn.
              if (scaleIndex == DeviceUtils.maxZoomLevel) {
                canvas.drawBitmap(imageZoomInOff, margin/2, shortSide/2 - imageZoomIn.getHeight() + 1, null);
              } else {
                canvas.drawBitmap(imageZoomIn, margin/2, shortSide/2 - imageZoomIn.getHeight() + 1, null);
              }
          
              if (scaleIndex == 0) {
                canvas.drawBitmap(imageZoomOutOff, margin/2, shortSide/2 - 1, null);
              } else {
                canvas.drawBitmap(imageZoomOut, margin/2, shortSide/2 - 1, null);
              }
          }

          // Draw up/down on the vertical mode (portrait), left/right otherwise
          if (SmartDistance.isArrowNavi) {
            // The arrow bitmaps sit in the bottom corners, where onTouch checks for arrow presses.
            // Height mode shows up/down arrows and width mode left/right arrows.
            if (mode == 0) {
              canvas.drawBitmap(imageUp, margin/2, shortSide - imageUp.getHeight(), null);
              canvas.drawBitmap(imageDn, longSide - margin/2 - imageDn.getWidth(), shortSide - imageDn.getHeight(), null);
            } else {
              canvas.drawBitmap(imageLt, margin/2, shortSide - imageLt.getHeight(), null);
              canvas.drawBitmap(imageRt, longSide - margin/2 - imageRt.getWidth(), shortSide - imageRt.getHeight(), null);
            }
          }

          // The marker stays at the view's fixed centre whatever the touch position.
          canvas.drawBitmap(imageMarker, (longSide - imageMarker.getWidth())/2, (shortSide - imageMarker.getHeight())/2, paint);

          // side marks
          drawScale(canvas);  
          paint.setStrokeWidth(1);

          // Display distance
          distanceUnit = formatDistance(targetDistance);
        
          // Distance text with outline 
          // Draw white text
          paint.setColor(colorWhite);
    
          // <Target Distance> label
          paint.setTextSize(shortSide/12f);
          // The label is right-aligned to end at the horizontal centre and the value starts at the
          // centre. Both use sizes and offsets derived from shortSide.
          canvas.drawText(context.getString(R.string.target_distance)
            , longSide/2 - paint.measureText(context.getString(R.string.target_distance))
            , margin + shortSide/13, paint);

          // Distance value
          paint.setTextSize(shortSide/8f);
          canvas.drawText(distanceText, longSide/2, margin + shortSide/11, paint);
          // distanceWidth places the unit right after the value. For fraction text such as "3 ½"
          // from formatDistance, the last two characters are measured as " ⅝ ". The unit's
          // position then depends only on the whole-feet part; a bare " ½" measures as " ⅝ ".
          Float distanceWidth = 0.0f;
    
          if (distanceText.contains(" "))
            distanceWidth = paint.measureText(distanceText.substring(0,distanceText.length()-2) + " ⅝ ");
          else
            distanceWidth = paint.measureText(distanceText + " ");
    
          paint.setTextSize(shortSide/12f);
          canvas.drawText(distanceUnit, longSide/2 + distanceWidth, margin + shortSide/13, paint);
    
          // Draw text outline
          paint.setStyle(Paint.Style.STROKE);
      
          // <Target Distance> label outline
          paint.setColor(colorBlack);
      
          // The second pass draws the same three texts in black stroke at the same sizes and
          // positions, outlining the white fill. Any change to one pass's coordinates must be made
          // in the other too.
          paint.setTextSize(shortSide/12f);
          canvas.drawText(context.getString(R.string.target_distance)
            , longSide/2 - paint.measureText(context.getString(R.string.target_distance))
            , margin + shortSide/13, paint);

          // <Distance Value> text outline 
          paint.setTextSize(shortSide/8f);
          canvas.drawText(distanceText, longSide/2, margin + shortSide/11, paint);
    
          // <Distance Unit> text outline
          paint.setTextSize(shortSide/12f);
          canvas.drawText(distanceUnit, longSide/2 + distanceWidth, margin + shortSide/13, paint);
            
          paint.setStyle(Paint.Style.FILL);

          // target size 
          if (!SmartDistance.isExplain) {
            // Without explanations, only the target text is drawn, centred near the bottom.
            paint.setColor(colorWhite);
            paint.setTextSize(shortSide/17f);
            canvas.drawText(targetText, (longSide - paint.measureText(targetText))/2, shortSide*11/12, paint);
          } else {           
        
            paint.setColor(colorWhite);
            paint.setTextSize(shortSide/20f);

            // With arrows, the label and value take two rows, and the value is right-aligned to
            // the end of the label. That end is measured without the trailing " :", for example
            // start + width(label) - width(value).
            if (SmartDistance.isArrowNavi) {
              canvas.drawText((targetLabel + " :")
              , margin + imageUp.getWidth()
              , shortSide*8/9, paint);
          
              canvas.drawText(targetValue
              , margin + imageUp.getWidth() + paint.measureText(targetLabel) - paint.measureText(targetValue)
              , shortSide*17/18, paint);
            } else {
              canvas.drawText(targetText, margin, shortSide*11/12, paint);
          }
 
            // The orange hint pair is chosen by touchState: 0 before a touch, 1 while touching, 2
            // after release.
            paint.setColor(colorOrange);
            paint.setTextSize(shortSide/20f);

            if (SmartDistance.isArrowNavi) {
              // With arrows, the hints end one arrow width (taken from imageUp) left of the right
              // margin so they clear the right arrow bitmap.
              canvas.drawText(modeTitle[touchState]
                , longSide - paint.measureText(modeTitle[touchState]) - margin - imageUp.getWidth() 
                , shortSide*8/9, paint);
          
              canvas.drawText(modeText[touchState]
                , longSide - paint.measureText(modeText[touchState]) - margin - imageUp.getWidth() 
                , shortSide*17/18, paint);
            } else {
              canvas.drawText(modeTitle[touchState]
                , longSide - margin - paint.measureText(modeTitle[touchState])
                , shortSide*8/9, paint);
          
              canvas.drawText(modeText[touchState]
                , longSide - margin - paint.measureText(modeText[touchState])
                , shortSide*17/18, paint);
            }

          }
        }    

        // speed mode
        else {

            // The box's bottom edge sits on centerY, so it follows the last accepted drag
            // position.
            canvas.drawBitmap(imageBox, centerX - imageBox.getWidth()/2, centerY - imageBox.getHeight(), paint);

            // A larger text size is used when the long side is over 480 pixels. The speed is
            // placed above the box with a gap of two thirds of an "M" width.
            paint.setTextSize((longSide > 480) ? shortSide/16f : shortSide/20f);
            canvas.drawText(speedText + speedRateUnit, centerX - paint.measureText(speedText + speedRateUnit)/2, centerY - imageBox.getHeight() - paint.measureText("M")*2/3, paint);

            // average full speed text upper of frame
            canvas.drawText(context.getString(R.string.average_msg)
              , gridRect.left*2
              , gridRect.top - cameraSize*0.57f, paint);
      
            // White is used for the averages and the distance line, after the frame-coloured speed
            // and average label above.
            paint.setColor(colorWhite);

            // The per-hour average is drawn largest, starting halfway into the average label's
            // width. The per-second average is right-aligned to the frame's right edge.
            paint.setTextSize((longSide > 480) ? shortSide/8f : shortSide/10f);
            canvas.drawText(averageAltSpeedText + speedRateUnit
              , gridRect.left*2 + paint.measureText(context.getString(R.string.average_msg))/2
              , gridRect.top - cameraSize*0.38f, paint);

            paint.setTextSize(shortSide/13f);
            canvas.drawText(averageSpeedText + speedUnit
              , gridRect.right - paint.measureText(averageSpeedText + speedUnit)
              , gridRect.top - cameraSize/12, paint);

            // ranging distance text on left bottom
            paint.setTextSize(shortSide/18f);
            // In speed mode distanceText is the full label built in showSpeed, since
            // formatDistance runs only for distance screens.
            canvas.drawText(distanceText, margin, shortSide*11/12, paint);

            // Speed hints have no arrow buttons to avoid, so they are right-aligned to the margin.
            if (SmartDistance.isExplain) {
                paint.setColor(colorOrange); // touch direction
                paint.setTextSize(shortSide/20f);
                canvas.drawText(modeTitle[touchState]
                , longSide - margin - paint.measureText(modeTitle[touchState])
                , shortSide*8/9, paint);
        
                canvas.drawText(modeText[touchState]
                , longSide - margin - paint.measureText(modeText[touchState])
                , shortSide*17/18, paint);

            }
        }
    
    } // onDraw 

    // -----------------------------------------------------------------------------------------------
    // distance calculation 
    // -----------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------
    /**
     * Touch event (calculate distance) 
     * - Mode:0 : Distance calculation with user input on screen(Height mode) 
     * - Mode:1 : Distance calculation with user input on screen(Width mode)
     * - Mode:3 : Speed calculation from the touch drag (Speed mode)
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The method always returns true, so this view consumes every event and keeps receiving
        // the rest of each gesture.
        int action = event.getAction();
        float touchX = event.getX();
        float touchY = event.getY();

        // Speedometer Screen : touch event
        if (mode == 3) {
            // Read once per event; both the 20 ms limit and the elapsed time in the speed formula
            // use it.
            systemTime = System.currentTimeMillis();

            // Setup button on frame
            if (touchX > (margin) && touchX < (longSide/3) &&  touchY > (shortSide*7/8) && touchY < (shortSide*12/13)) {
                // The bottom-left zone opens DialogDistance on touch-down. Returning early for any
                // action in that zone keeps presses there from moving the point or adding samples.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (SmartDistance.isEffectDistance && soundPlayer != null) soundPlayer.playSound(0);

                    context.startActivity(new Intent(context, DialogDistance.class));
                }
            
                return true;
            }

            // Reset touch state on the touch start
            if (action == MotionEvent.ACTION_DOWN) {
                // A new drag clears the buffer, the counters and all speeds. touchTime is not
                // reset, so the first sample's elapsed time can include idle time; sampleCount 0
                // keeps that sample out of the averages.
                speedSampleBuffer.initSamples();
                sampleCount = 0;
                touchState = 1; // touch mode
        
                speed = 0;
                averageSpeed = 0;
                averageAltSpeed = 0;
            
                speedText = DeviceUtils.decimal1Format.format(0);
                averageSpeedText = speedText;
                averageAltSpeedText = speedText;
            }

            // Set touch state on the release 
            else if (action == MotionEvent.ACTION_UP) {
                // On release, state 0 is set when the release point matches the last accepted
                // position on either axis, as after a tap inside the frame. State 2 is set when
                // both differ and the release is left or right of the frame; otherwise the state
                // is unchanged.
                if (touchX != centerX && touchY != centerY) {
                    if (touchX < gridRect.left || touchX > gridRect.right) {
                        touchState = 2;
                    }
                } else {
                    touchState = 0;
                }
            }

            // Update view postion
            if ((systemTime - touchTime) > 20) {
                // Only points strictly inside the frame vertically and within it horizontally are
                // accepted. The down and up events there also move the stored position.
                if (touchX >= gridRect.left && touchX <= gridRect.right && touchY > gridRect.top && touchY < gridRect.bottom) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // Get the offset for X position
                        offsetX = touchX - centerX;

                        // Move distance on the target plane, corrected by the cosine of the view angle at the touch position
                        float angle = (offsetX/2 + (longSide/2 - centerX)) * SmartDistance.hCameraAngle/usableWidth;
                        // tan(hCameraAngle/2) * 2 * targetDistance is the width seen at the target
                        // distance. That width times |offsetX| / usableWidth, with offsetX divided
                        // by the cosine of the angle computed just above, gives moveDistance. For
                        // example, 60°, distance 10 and offset 100 of 1818 pixels with the angle
                        // near 0: 11.547 * 100 / 1818 ≈ 0.635.
                        moveDistance = (float)(Math.tan(Math.toRadians(SmartDistance.hCameraAngle/2)) * (targetDistance*2) * Math.abs((float)(offsetX/Math.cos(Math.toRadians(angle)))) / usableWidth);
                
                        // moveDistance per millisecond times 1000 gives units per second, which is
                        // then scaled by SmartDistance.speedFactor. Continuing the example, 0.635
                        // over 25 ms gives 25.4 per second times the factor.
                        speed = (moveDistance * 1000/(systemTime - touchTime) * SmartDistance.speedFactor);

                        // Calculate average speed
                        if (sampleCount > 0) { // skip initial value
                            // Store the sample in the ring buffer
                            speedSampleBuffer.index++;
                            // The index is advanced before the write and wraps to 0 after the last
                            // slot, so the newest sample always overwrites the oldest.
                            if (speedSampleBuffer.index > speedSampleBuffer.samples.length - 1) {
                                speedSampleBuffer.index = 0;
                            }
                            speedSampleBuffer.samples[speedSampleBuffer.index] = speed;

                            // Once the buffer is full, use the mean without the highest and lowest sample
                            float sum = 0;
                            // While any slot is still zero the raw sample is kept. Once all slots
                            // are non-zero, the highest and lowest are dropped and the rest
                            // averaged; with five slots [10,12,11,30,9] the result is (72-30-9)/3
                            // = 11. A real sample of exactly zero also stops trimming, and min
                            // starts at 1000.
                            float max = 0;
                            float min = 1000;
                            boolean isFull = true;
                            for (float sample : speedSampleBuffer.samples) {
                                if (sample == 0) {
                                    isFull = false;
                                    break;
                                }
                                sum += sample;
                                max = Math.max(max, sample);
                                min = Math.min(min, sample);
                            }
                            if (isFull) {
                                speed = (sum - max - min)/(speedSampleBuffer.samples.length - 2);
                            }

                            // A running mean over the sampleCount samples taken so far, starting
                            // at 1. The first averaged sample becomes the average, and with
                            // average 10 over two samples a third sample of 13 gives (20+13)/3 =
                            // 11.
                            averageSpeed = (averageSpeed * (float)(sampleCount-1) + speed)/(float)sampleCount;
                            averageSpeedText = DeviceUtils.decimal1Format.format(averageSpeed);

                            // distanceUnit 0 and 3 are metric: 0 gives km/h (×3.6) and 3 gives
                            // knots (×3.6/1.852). Otherwise 1 gives mph (×0.6818 from ft/s) and
                            // the rest give knots (÷1.15 more), matching the labels from
                            // showSpeed. For example, 10 m/s is 36 km/h or about 19.4 knots.
                            if (SmartDistance.distanceUnit%3 == 0) { // Metric
                                if (SmartDistance.distanceUnit == 0) {  // Distance unit, m or km
                                    averageAltSpeed = averageSpeed * 3.6f;  // km/h
                                    speed = speed * 3.6f;   // km/h
                                } else {
                                    averageAltSpeed = averageSpeed * 3.6f/1.852f; // knot
                                    speed = speed * 3.6f/1.852f;    // knot(nautical mile/hour)
                                }
                        
                            } else {
                                if (SmartDistance.distanceUnit == 1) {
                                    averageAltSpeed = (averageSpeed * 0.6818f); // mile/h
                                    speed = speed * 0.6818f;
                                } else {
                                    averageAltSpeed = averageSpeed * 0.6818f/1.15f; // nautical mile
                                    speed = speed * 0.6818f/1.15f;
                                }                            
                            }
                    
                            averageAltSpeedText = DeviceUtils.decimal1Format.format(averageAltSpeed);
                            speedText = DeviceUtils.decimal1Format.format(speed);     
                        }

                        // Counted for every accepted move, including the first, which is not
                        // averaged.
                        sampleCount++;
                    }            

                    // The next accepted move measures its offset from here.
                    centerX = touchX;
                    centerY = touchY;
                }
                // Updated after every accepted event, inside or outside the frame, which restarts
                // the 20 ms window.
                touchTime = System.currentTimeMillis();
            }
        }
    
        // Distance Calculation Screen (Height/Width Mode)
        else {
            // Target size button, its area depends on the explanation and arrow layout
            boolean isTargetButton;
            // The target-button zone matches where onDraw puts the target text in each layout.
            // With explanations and arrows it runs from margin*1.2 plus an arrow width to 30% of
            // the width. Without explanations it is the middle third.
            if (SmartDistance.isExplain) {
                if (SmartDistance.isArrowNavi) {
                    isTargetButton = touchX > margin*1.2f + imageUp.getWidth() && touchX < longSide*0.3f
                        && touchY > (shortSide*6/7) && touchY < (shortSide*18/19);
                } else {
                    isTargetButton = touchX > margin && touchX < longSide/3.5f
                        && touchY > (shortSide*7/8) && touchY < (shortSide*12/13);
                }
            } else {
                isTargetButton = touchX > (longSide/3) && touchX < (longSide*2/3)
                    && touchY > (shortSide*7/8) && touchY < (shortSide*12/13);
            }

            // Opens DialogHeight in mode 0 and DialogWidth otherwise. The early return skips the
            // distance recalculation for that touch.
            if (isTargetButton && action == MotionEvent.ACTION_DOWN) {
                if(SmartDistance.isEffectDistance && soundPlayer != null) soundPlayer.playSound(0);
                context.startActivity(new Intent(context
                , mode==0 ? DialogHeight.class : DialogWidth.class));
                return true;
            }

            // click in left or right
            if (SmartDistance.isArrowNavi 
          && ( (touchX <= margin + imageUp.getWidth() && touchY >= shortSide - imageUp.getHeight())
          || (touchX >= longSide - margin - imageUp.getWidth() && touchY >= shortSide - imageUp.getHeight()))) {

                // The arrow zones are the bottom corners, one margin plus an arrow bitmap wide and
                // one bitmap tall. A step of one pixel happens when more than 100 ms have passed
                // since touchTime. touchTime is set only on touch-down, after the check, so after
                // the first 100 ms of a hold every event steps one pixel.
                systemTime = System.currentTimeMillis();

                // move by one pixel at most every 100 ms
                if (systemTime - touchTime > 100) {

                    // Height mode moves centerY: the left arrow moves it up and the right arrow
                    // down, clamped between 1 and shortSide-1. Width mode moves centerX the same
                    // way within 1 to longSide-1. Because the lines mirror about the middle, the
                    // same step widens or narrows the gap depending on which side the point is on.
                    if (mode == 0) {
                        if (touchX < longSide/2) {
                            if (centerY > 1) centerY -= 1;
                        } else {
                            if (centerY < (shortSide - 1)) centerY += 1;
                        }
                    } else {
                        if (touchX < longSide/2) {
                            if (centerX > 1) centerX -= 1;
                        } else {
                            if (centerX < (longSide - 1)) centerX += 1;
                        }
                    }
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    touchTime = System.currentTimeMillis();
                } 
            }

            else if (SmartDistance.isZoomDistance && (touchX >= margin/2 && touchX <= margin + imageZoomIn.getWidth() && touchY >= shortSide/2 - imageZoomIn.getHeight()*1.2f && touchY <= shortSide/2)) {

                // This zone is 1.2 times the bitmap height above the vertical middle.
                // applyScaleIndex ignores levels out of range, so at the top level a press only
                // plays the sound and redraws. The distance below is then recalculated with the
                // scale factor in effect.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (SmartDistance.isEffectDistance && soundPlayer != null) soundPlayer.playSound(1);
                    applyScaleIndex(scaleIndex+1);
                    postInvalidate();
                }
            }

            else if (SmartDistance.isZoomDistance && (touchX >= margin/2 && touchX <= margin + imageZoomOut.getWidth() && touchY >= shortSide/2 && touchY <= shortSide/2 + imageZoomOut.getHeight()*1.2f)) {

                // This zone is the matching band below the middle. At level 0 the request for -1
                // is ignored.
                if (action == MotionEvent.ACTION_DOWN) {
                    if (SmartDistance.isEffectDistance && soundPlayer != null) soundPlayer.playSound(1);
                    applyScaleIndex(scaleIndex-1);
                    postInvalidate();
                }
            }

            // touch in the central of screen
            else {
                // The touch point moves the centre on every event. Down sets state 1, up sets
                // state 2, and moves keep the current state.
                if (action == MotionEvent.ACTION_DOWN) {
                    touchState = 1;
                } else if (action == MotionEvent.ACTION_UP) {
                    touchState = 2;
                }

                centerX = touchX;
                centerY = touchY;
            }

            // Touch ranging distance algorithm 
            offsetX = Math.abs(centerX - longSide/2)*2 + 1;
            offsetY = Math.abs(centerY - shortSide/2)*2 + 1;

            // height mode
            if (mode == 0) {
                // The view spans 2*D*tan(vCameraAngle/2) over shortSide pixels, so a target of
                // height H across offsetY pixels is at D = H*shortSide / (2*tan(v/2)*offsetY),
                // divided by the zoom factor. For example, H 1.7, 1080 pixels, 45° and gap 281
                // give about 7.89, or 16.43 at factor 0.48.
                targetDistance = (float)((SmartDistance.targetHeight * shortSide / scaleSet[scaleIndex])/(Math.tan(Math.toRadians(SmartDistance.vCameraAngle/2)) * 2 * offsetY));
            } 
            // width mode
            else if (mode == 1) {
                // The same relation in width mode uses targetWidth, longSide, the horizontal view
                // angle and the horizontal gap.
                targetDistance = (float)((SmartDistance.targetWidth * longSide / scaleSet[scaleIndex])/(Math.tan(Math.toRadians(SmartDistance.hCameraAngle/2)) * 2 * offsetX));
            }

            // Printout measured distance on the screen
            distanceText = DeviceUtils.decimal1Format.format(targetDistance);
        }
    
        // Update distance view 
        postInvalidate();
        // Returning true for every event keeps this view as the receiver of the gesture.
        return(true);
    }

    // ---------------------------------------------------------------------------
    // Target lines
    // ---------------------------------------------------------------------------
    /**
     * Draws the target lines and the arrow markers between them
     */
    private void drawScale(Canvas canvas) {   
        // Height mode draws two full-width horizontal lines mirrored about the vertical middle, at
        // shortSide/2 ± |shortSide/2 - centerY|.
        if (mode == 0) { // height mode 
            float marginWidth = 0;
            canvas.drawLine(marginWidth, shortSide/2 - Math.abs(shortSide/2 - centerY)
              , longSide, shortSide/2 - Math.abs(shortSide/2 - centerY), paint);
            canvas.drawLine(marginWidth, shortSide/2 + Math.abs(shortSide/2 - centerY)
              , longSide, shortSide/2 + Math.abs(shortSide/2 - centerY), paint);
        
            // No arrow is drawn while centerX is exactly at the middle, as it is after layout. The
            // arrow buttons change only centerY, so the markers stay hidden until a touch moves
            // centerX.
            if (centerX == longSide/2) return;
        
            // Left arrow marker
            path.reset();
      
            // The left marker is a double-headed vertical arrow between the two lines. Its heads
            // reach 1.5*dpRatio to each side and its shaft is 0.7*dpRatio to each side. When zoom
            // is enabled it moves right by the zoom bitmap width to clear the buttons.
            if (SmartDistance.isZoomDistance) {
                path.moveTo(margin + imageZoomIn.getWidth(), shortSide/2 - Math.abs(shortSide/2 - centerY));
                path.lineTo(margin + imageZoomIn.getWidth() + (float)1.5*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth() + (float)0.7*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth() + (float)0.7*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth() + (float)1.5*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth(), shortSide/2 + Math.abs(shortSide/2 - centerY));
                path.lineTo(margin + imageZoomIn.getWidth() - (float)1.5*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth() - (float)0.7*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth() - (float)0.7*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth() - (float)1.5*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin + imageZoomIn.getWidth(), shortSide/2 - Math.abs(shortSide/2 - centerY));
            } else {
                path.moveTo(margin, shortSide/2 - Math.abs(shortSide/2 - centerY));
                path.lineTo(margin + (float)1.5*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin + (float)0.7*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin + (float)0.7*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin + (float)1.5*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin, shortSide/2 + Math.abs(shortSide/2 - centerY));
                path.lineTo(margin - (float)1.5*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin - (float)0.7*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
                path.lineTo(margin - (float)0.7*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin - (float)1.5*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
                path.lineTo(margin, shortSide/2 - Math.abs(shortSide/2 - centerY));
            }
            // The left path is drawn here because the same Path object is reset and reused for the
            // right marker, which is drawn at the end of the method.
            canvas.drawPath(path, paint);

            // Right arrow marker
            path.reset(); 
            // The right marker has the same shape at longSide - margin.
            path.moveTo(longSide - margin, shortSide/2 - Math.abs(shortSide/2 - centerY));
            path.lineTo(longSide - margin + (float)1.5*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
            path.lineTo(longSide - margin + (float)0.7*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
            path.lineTo(longSide - margin + (float)0.7*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
            path.lineTo(longSide - margin + (float)1.5*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
            path.lineTo(longSide - margin, shortSide/2 + Math.abs(shortSide/2 - centerY));
            path.lineTo(longSide - margin - (float)1.5*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
            path.lineTo(longSide - margin - (float)0.7*dpRatio, shortSide/2 + Math.abs(shortSide/2 - centerY) - (float)1.5*dpRatio);
            path.lineTo(longSide - margin - (float)0.7*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
            path.lineTo(longSide - margin - (float)1.5*dpRatio, shortSide/2 - Math.abs(shortSide/2 - centerY) + (float)1.5*dpRatio);
            path.lineTo(longSide - margin, shortSide/2 - Math.abs(shortSide/2 - centerY));   
        }
      
        else if (mode == 1) {  // width mode
            // Width mode draws two full-height vertical lines mirrored about the horizontal
            // middle, at longSide/2 ± |longSide/2 - centerX|.
            canvas.drawLine(longSide/2 - Math.abs(longSide/2 - centerX), 0
            , longSide/2 - Math.abs(longSide/2 - centerX), shortSide, paint);
            canvas.drawLine(longSide/2 + Math.abs(longSide/2 - centerX), 0
            , longSide/2 + Math.abs(longSide/2 - centerX), shortSide, paint);
        
            // No arrow is drawn while centerY is exactly at the middle. Otherwise one horizontal
            // double-headed arrow spans the two lines, shortSide/8 pixels (integer division) below
            // the middle.
            if (centerY == shortSide/2) return;
        
            // Horizontal arrow marker
            path.reset();
            path.moveTo(longSide/2 - Math.abs(longSide/2 - centerX), shortSide/2 + shortSide/8);
            path.lineTo(longSide/2 - Math.abs(longSide/2 - centerX) + (float)1.5*dpRatio, shortSide/2 - (float)1.5*dpRatio + shortSide/8);
            path.lineTo(longSide/2 - Math.abs(longSide/2 - centerX) + (float)1.5*dpRatio, shortSide/2 - (float)0.7*dpRatio + shortSide/8);
            path.lineTo(longSide/2 + Math.abs(longSide/2 - centerX) - (float)1.5*dpRatio, shortSide/2 - (float)0.7*dpRatio + shortSide/8);
            path.lineTo(longSide/2 + Math.abs(longSide/2 - centerX) - (float)1.5*dpRatio, shortSide/2 - (float)1.5*dpRatio + shortSide/8);
            path.lineTo(longSide/2 + Math.abs(longSide/2 - centerX), shortSide/2 + shortSide/8);
            path.lineTo(longSide/2 + Math.abs(longSide/2 - centerX) - (float)1.5*dpRatio, shortSide/2 + (float)1.5*dpRatio + shortSide/8);
            path.lineTo(longSide/2 + Math.abs(longSide/2 - centerX) - (float)1.5*dpRatio, shortSide/2 + (float)0.7*dpRatio + shortSide/8);
            path.lineTo(longSide/2 - Math.abs(longSide/2 - centerX) + (float)1.5*dpRatio, shortSide/2 + (float)0.7*dpRatio + shortSide/8);
            path.lineTo(longSide/2 - Math.abs(longSide/2 - centerX) + (float)1.5*dpRatio, shortSide/2 + (float)1.5*dpRatio + shortSide/8);
            path.lineTo(longSide/2 - Math.abs(longSide/2 - centerX), shortSide/2 + shortSide/8);
        }

        else {
            // Speed mode has no guide lines or arrows.
            return;
        }
    
        // Draw Path line 
        canvas.drawPath(path, paint);
    }

    // -----------------------------------------------------------------------------------------------
    // Keypad control, zoom in/out 
    // -----------------------------------------------------------------------------------------------
    /**
     * Volume up zooms in, volume down zooms out
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the volume keys are handled, and only in distance modes with zoom on and supported.
        // Returning true consumes them; all other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
      && (mode < 3 && SmartDistance.isZoomDistance && isZoomSupported)) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
          if (SmartDistance.isEffectDistance && soundPlayer != null) soundPlayer.playSound(1);
          applyScaleIndex(scaleIndex+1);
        } else {
          // Zoom out zone, limit scale index to zero
          if (SmartDistance.isEffectDistance && soundPlayer != null) soundPlayer.playSound(1);
          // Zoom-out is guarded here and in applyScaleIndex, while zoom-in relies on
          // applyScaleIndex to cap the level at DeviceUtils.maxZoomLevel.
          if (scaleIndex > 0) applyScaleIndex(scaleIndex-1);
        }

        postInvalidate();
        return true;
      }
      else {
        return super.onKeyDown(keyCode, event);
      }
    }

    /**
     * Changes the zoom level only when zoom is supported and the level is between 0 and
     * DeviceUtils.maxZoomLevel. It then passes the level to Preview.setZoom so that the scale
     * factor and the preview zoom change together. Other requests are ignored silently.
     */
    private void applyScaleIndex(int index) {
        if (isZoomSupported && index <= DeviceUtils.maxZoomLevel && index >= 0) {
            scaleIndex = index;
            Preview.setZoom(index);
        }
    } 

    /**
     * Requests a new layout, recentres the point and clears all speed statistics and texts. It
     * sets touchState to 1 and then asks for a redraw.
     */
    protected void resetMeasure() {
        //speed reset
        isPreviewRun = true;
        centerX = longSide/2;
        centerY = shortSide/2;
    
        speedSampleBuffer.initSamples();
        sampleCount = 0;
        touchState = 1; // touch mode
    
        averageAltSpeed = 0;
        averageSpeed = 0;
        speed = 0;

        averageAltSpeedText = "0.0";
        averageSpeedText = "0.0";
        speedText = "0.0";

        postInvalidate();
    }

    // -----------------------------------------------------------------------------------------------
    // Set measurement target 
    // -----------------------------------------------------------------------------------------------
    /**
     * Set speed meter 
     */
    protected void showSpeed(float mDistance) {
        // The distance given here is the one the speed formula in onTouch multiplies by. Setting
        // isPreviewRun makes the next draw build the speed layout.
        targetDistance = mDistance;
        mode = 3;
        isPreviewRun = true;

        // Speed unit m/sec or ft/sec
        if(SmartDistance.distanceUnit%3 == 0) { // Metric
            // Metric units 0 and 3 use metres, with 3 shown in knots. Imperial units use feet,
            // with 2 shown in knots. These labels match the conversions applied to the averages in
            // onTouch.
            unitSuffix = " (m)";
            speedUnit = " m/s";
            speedRateUnit = SmartDistance.distanceUnit==3 ? " knots" : " ㎞/h";
        } else {
            unitSuffix = " (ft)";
            speedUnit = " ft/s";
            speedRateUnit = SmartDistance.distanceUnit==2 ? " knots" : " mi/h";
        }

        // This line stays fixed while in speed mode, because formatDistance is called only for
        // distance screens.
        distanceText = context.getString(R.string.distance_msg) + " : " + DeviceUtils.decimal1Format.format(targetDistance) + unitSuffix;

        // All three hint pairs are replaced so touchState indexes the speed texts.
        modeTitle[0] = context.getString(R.string.view_msg01_speed);
        modeText[0] = context.getString(R.string.view_msg02_speed);        
        modeTitle[1] = context.getString(R.string.view_msg11_speed);
        modeText[1] = context.getString(R.string.view_msg12_speed);
        modeTitle[2] = context.getString(R.string.view_msg21_speed);
        modeText[2] = context.getString(R.string.view_msg22_speed);
    }

    /**
     * Set target measurements
     */
    protected void showTarget(float mHeight, float mWidth, int newMode) {
        // Any newMode other than 0 gets the width labels. The distance is reset to 0 and the
        // layout flag is set so the next draw uses the new mode.
        savedHeight = mHeight;
        savedWidth = mWidth;
        mode = newMode;

        targetDistance = 0;

        // distance
        distanceText = DeviceUtils.decimal1Format.format(targetDistance);

        isPreviewRun = true;

        // height unit m/ft or width unit m/ft
        unitSuffix = (SmartDistance.distanceUnit%3 == 0) ? " (m)" : " (ft)";
        
        if (mode == 0) {
            targetLabel = context.getString(R.string.target_height);
            targetValue = DeviceUtils.decimal1Format.format(savedHeight) + unitSuffix;
            targetText = targetLabel + " : " + targetValue;

            modeTitle[0] = context.getString(R.string.view_msg01_height);
            modeText[0] = context.getString(R.string.view_msg02_height);   
        } else {
            targetLabel = context.getString(R.string.target_width);
            targetValue = DeviceUtils.decimal1Format.format(savedWidth) + unitSuffix;
            targetText = targetLabel + " : " + targetValue;

            modeTitle[0] = context.getString(R.string.view_msg01_width);
            modeText[0] = context.getString(R.string.view_msg02_width);
        }
        
        // States 1 and 2 share the same hints in height and width modes; only the state-0 hint
        // differs between them.
        modeTitle[1] = context.getString(R.string.view_msg11_distance);
        modeText[1] = context.getString(R.string.view_msg12_distance);
        modeTitle[2] = context.getString(R.string.view_msg21_distance);
        modeText[2] = context.getString(R.string.view_msg22_distance);
    }

    /**
     * The player may be null, since every playSound call checks for null first.
     */
    protected void setSoundPlayer(SoundPlayer player) {
        this.soundPlayer = player;
    }

    /**
     * Formats the distance into distanceText and returns its unit
     */
    private String formatDistance(float distance) { 
        // A distance of exactly -1 gives an empty unit and leaves distanceText unchanged.
        // Otherwise distanceText is rewritten as a side effect, and onDraw draws it straight after
        // this call.
        if (distance == -1) return "";

        float recalculated = 0;
        String unit = "";
    
        // Metric distances under 500 are shown in metres with decimal1Format. Larger ones are
        // divided by 1000 and shown with decimal2Format, in km for unit 0 and in nautical miles
        // (÷1.852) for unit 3. For example, 1234 gives 1.234 km or about 0.666 Nm before
        // formatting.
        if(SmartDistance.distanceUnit%3 == 0) { // Metric  
          if (distance < 500) {
            distanceText = DeviceUtils.decimal1Format.format(distance);
            unit = "m";
          } else {
            if(SmartDistance.distanceUnit==0) {
              recalculated = distance / (float)1000;
              distanceText = DeviceUtils.decimal2Format.format(recalculated);
              unit = "km";
            } else {
              recalculated = distance / (float)1000;
              distanceText = DeviceUtils.decimal2Format.format(recalculated / 1.852f);
              unit = "Nm";
            }
          } 
        } else { // Feet                
          // Under 100 feet, whole feet are followed by the nearest eighth as a glyph, and 0.9375
          // or more rounds up. For example, 5.3 gives "5 ¼" and 0.95 gives "1". A whole part of 0
          // leaves a leading space, as in " ½". NaN and values at or below -1 give "N/A", and
          // small remainders give the whole number, or "0" under 1.
          if (distance < 100) {
            int dft = (int)distance;
            String qft = (dft > 0) ? Integer.toString(dft) : "";
            float dint = distance - dft;
            
            if (dint > 0.0625f && dint <= 0.1875f) qft = qft + " ⅛";
            else if (dint > 0.1875f && dint <= 0.3125f) qft = qft + " ¼";
            else if (dint > 0.3125f && dint <= 0.4375f) qft = qft + " ⅜";
            else if (dint > 0.4375f && dint <= 0.5625f) qft = qft + " ½";
            else if (dint > 0.5625f && dint <= 0.6875f) qft = qft + " ⅝";
            else if (dint > 0.6875f && dint <= 0.8125f) qft = qft + " ¾";
            else if (dint > 0.8125f && dint <= 0.9375f) qft = qft + " ⅞";
            else if (dint >= 0.9375f) qft = Integer.toString(dft + 1);
            else if (dft < 0 || !(dint <= 0.0625f)) qft = "N/A";
            else qft = (distance < 1) ?"0":Integer.toString(dft);
            
            distanceText = qft;           
            unit = "ft";
          } else {
            // From 100 up to 2640 feet the value is shown in yards (divided by 3). At 2640 and
            // above it is divided by 5280 for miles when unit is 1, or further divided by 1.15
            // otherwise. For example, 3000 feet gives about 0.568 miles or 0.494 Nm before
            // formatting.
            if(distance < 2640) {
              distanceText = DeviceUtils.decimal1Format.format(distance/3);
              unit = "yd";
            } else {
              if(SmartDistance.distanceUnit==1) {
                recalculated = distance / 5280;
                distanceText = DeviceUtils.decimal2Format.format(recalculated);
                unit = "mile";
              } else {
                recalculated = distance / 5280;
                distanceText = DeviceUtils.decimal2Format.format(recalculated/1.15f);
                unit = "Nm";
              }
            }
          }
        }

        // Only the unit is returned; the caller draws it after distanceText.
        return unit;
    }
}
