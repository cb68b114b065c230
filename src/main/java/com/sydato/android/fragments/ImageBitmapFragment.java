/*
 * Shows one Bitmap inside a layout whose resource id arrives either through newInstance arguments
 * (read in onCreate) or through XML attributes (read in onInflate), switching between idle,
 * loading, loaded and failed views. The public setLoading, setLoaded, setFailed and setIdle record
 * the state and bitmap even before a view exists. onCreateView then inflates the layout and
 * replays the recorded state, so callers may report results at any time. onDestroyView drops back
 * to idle and clears the bitmap, so a recreated view starts in loading until setLoaded is called
 * again.
 */
package com.sydato.android.fragments;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydato.android.R;


// todo: consider renaming. Or adding a wrapper which embeds a touch image view in an encapsulated touch image fragment (encapsulating any transitions between loading and loaded).
public class ImageBitmapFragment extends Fragment {

    public static final int INVALID_RESOURCE = -1;
    /**
     * State codes kept in the state field; FAILED shares the value -1 with INVALID_RESOURCE, but
     * state and resource ids are never compared with each other.
     */
    public static final int STATE_FAILED = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 2;
    public static final int STATE_LOADED = 3;

    /**
     * Bundle key under which newInstance stores the layout resource id for initializeWithArguments
     * to read back.
     */
    public static final String ARG_CONTENT_VIEW = "CONTENT_VIEW";
    
    private Bitmap bitmap;
    private View contentView;
    private ImageView imageView;
    private View loadingView;
    private View errorView;
    /**
     * Layout id to inflate; it stays INVALID_RESOURCE until arguments or XML attributes supply
     * one, and onCreateView requires it to be set.
     */
    private int contentViewResource = INVALID_RESOURCE;
    /**
     * Last requested state; it outlives the view so that onCreateView can reapply it to a freshly
     * inflated layout.
     */
    private int state = STATE_IDLE;

    public static ImageBitmapFragment newInstance(int contentViewResource) {
        ImageBitmapFragment f = new ImageBitmapFragment();

        f.setArguments(makeArguments(contentViewResource));
        return f;
    }

    private static Bundle makeArguments(int contentViewResource) {
        Bundle arguments = new Bundle();
        
        arguments.putInt(ARG_CONTENT_VIEW, contentViewResource);

        return arguments;
    }

    public ImageBitmapFragment() {}

    /**
     * Clears both the stored and the displayed bitmap, shows the error view if a layout exists,
     * and records FAILED so that a later inflation replays it.
     */
    public void setFailed() {
        clearBitmap();
        
        if (inflated()) {
            setViewVisibilityFailed();
        }
        
        setState(STATE_FAILED);
    }

    /**
     * Stores the bitmap first because attachBitmap reads the field. With no view yet, only the
     * field and LOADED are kept, and onCreateView later attaches the bitmap through
     * setFragmentState.
     */
    public void setLoaded(Bitmap bitmap) {
        setBitmap(bitmap);

        if (inflated()) {
            setViewVisibilityLoaded();
            attachBitmap();
            postRequestLayout();
        }

        setState(STATE_LOADED);
    }

    public void setLoading() {
        clearBitmap();

        if (inflated()) {
            setViewVisibilityLoading();
        }
        
        setState(STATE_LOADING);
    }

    /**
     * Idle still shows the image view, now emptied by clearBitmap, while the loading and error
     * views are hidden.
     */
    public void setIdle() {
        clearBitmap();
        
        if (inflated()) {
            setViewVisibilityIdle();
        }
        
        setState(STATE_IDLE);
    }

    /**
     * Empties the ImageView before dropping the field so the old bitmap is no longer displayed;
     * before inflation the view step is skipped and only the field is cleared.
     */
    public void clearBitmap() {
        if (hasImageView()) {
            imageView.setImageBitmap(null);
        }

        setBitmap(null);
    }

    protected ImageView getImageView() {
        return imageView;
    }

    protected View getErrorView() {
        return errorView;
    }

    protected View getLoadingView() {
        return loadingView;
    }

    protected View getContentView() {
        return contentView;
    }

    /**
     * Must be set after the constructor, but before inflation.
     *
     * @param contentViewResource id of layout resource
     */
    private void setContentViewResource(int contentViewResource) {
        ensureNotInflated();

        this.contentViewResource = contentViewResource;
    }

    /**
     * Each visibility helper touches only the views the layout provides, so a layout without
     * loading or error ids still works; in the failed case only the error view is shown.
     */
    private void setViewVisibilityFailed() {
        if (hasLoadingView()) {
            loadingView.setVisibility(View.GONE);
        }
        if (hasErrorView()) {
            errorView.setVisibility(View.VISIBLE);
        }
        if (hasImageView()) {
            imageView.setVisibility(View.GONE);
        }
    }

    private void setViewVisibilityLoading() {
        if (hasLoadingView()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (hasErrorView()) {
            errorView.setVisibility(View.GONE);
        }
        if (hasImageView()) {
            imageView.setVisibility(View.GONE);
        }
    }

    private void setViewVisibilityLoaded() {
        if (hasLoadingView()) {
            loadingView.setVisibility(View.GONE);
        }
        if (hasErrorView()) {
            errorView.setVisibility(View.GONE);
        }
        if (hasImageView()) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    private void setViewVisibilityIdle() {
        if (hasLoadingView()) {
            loadingView.setVisibility(View.GONE);
        }
        if (hasErrorView()) {
            errorView.setVisibility(View.GONE);
        }
        if (hasImageView()) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every state constant needs a case here; any other value fails with an AssertionError. LOADED
     * reuses the stored bitmap.
     */
    private void setFragmentState(int state) {
        switch (state) {
            case ImageBitmapFragment.STATE_FAILED:
                setFailed();
                break;
            case ImageBitmapFragment.STATE_IDLE:
                setIdle();
                break;
            case ImageBitmapFragment.STATE_LOADING:
                setLoading();
                break;
            case ImageBitmapFragment.STATE_LOADED:
                setLoaded(bitmap);
                break;
            default:
                throw new AssertionError(String.format("Unknown state: %s", state));
        }
    }

    private boolean isIdle() {
        return state == STATE_IDLE;
    }

    private boolean isContentViewResourceValid() {
        return contentViewResource != INVALID_RESOURCE;
    }

    private boolean inflated() {
        return contentView != null;
    }

    private boolean bitmapSet() {
        return bitmap != null;
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Inflates without attaching to the container, because onCreateView returns the view for the
     * fragment manager to attach. The image view must carry the touchImageView id, while the
     * loading and error ids are optional.
     */
    private void inflateViews(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(contentViewResource, container, false);
        ensureView(contentView, "contentView");

        contentView = hasContentView() ? contentView : new View(getActivity()); // fall back to an empty view if inflation returned nothing
        // If the touchImageView id refers to a view that is not an ImageView, this cast throws
        // ClassCastException.
        imageView = (ImageView) contentView.findViewById(R.id.touchImageView);
        ensureView(imageView, "imageView");

        loadingView = contentView.findViewById(R.id.loading);
        errorView = contentView.findViewById(R.id.error);
    }

    private void attachBitmap() {
        ensureBitmapRetrieved();

        if (hasImageView()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private boolean hasLoadingView() {
        return loadingView != null;
    }

    private boolean hasErrorView() {
        return errorView != null;
    }

    private boolean hasImageView() {
        return imageView != null;
    }

    private boolean hasContentView() {
        return contentView != null;
    }

    /**
     * These checks use Java assert, so they run only when assertions are enabled; otherwise the
     * calls have no effect.
     */
    private void ensureNotInflated() {
        assert !(inflated()) : "Fragment is already inflated";
    }

    private void ensureBitmapRetrieved() {
        assert bitmapSet() : "Bitmap does not exist";
    }

    private void ensureInflated() {
        assert(inflated()) : "Fragment view is not inflated";
    }

    private void ensureIsContentViewResourceValid() {
        ensureResource(contentViewResource, "contentViewResource");
    }

    private void ensureResource(int res, String name) {
        assert(res != INVALID_RESOURCE) : String.format("Invalid %s resource", name);
    }

    private void ensureView(View view, String name) {
        assert(view != null) : String.format("Identifier for %s must point to a valid resource", name);
    }

    /**
     * Reads the first attribute of the TouchImageFragment styleable as the layout id, falling back
     * to INVALID_RESOURCE when it is absent, and then asserts that the id is valid.
     */
    private void getArgumentsFromAttrs(AttributeSet attrs, Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.TouchImageFragment);

        setContentViewResource(a.getResourceId(0, INVALID_RESOURCE));

        ensureIsContentViewResourceValid();
    }

    private void initializeWithArguments() {
        Bundle arguments = getArguments();

        if (arguments != null) {
            // Bundle.getInt returns 0 for an absent key, so any non-null arguments bundle
            // overwrites the current id, even one read from XML.
            setContentViewResource(arguments.getInt(ARG_CONTENT_VIEW));
        }
    }
    
    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        // XML attributes are consulted only when no valid id is set yet, so an id that is already
        // present takes precedence.
        if (!isContentViewResourceValid()) {
            getArgumentsFromAttrs(attrs, activity);
        }

        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ensureIsContentViewResourceValid();
        inflateViews(inflater, container);

        // A view created while idle starts in loading, and any other recorded state is replayed.
        // Example: setLoaded(b) before inflation stores b and LOADED, so here setLoaded(b) runs
        // again and attaches b to the new ImageView.
        setFragmentState(isIdle() ? STATE_LOADING : state);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Going through setIdle clears the bitmap and records IDLE, so the next onCreateView shows
        // loading rather than the old image.
        setFragmentState(STATE_IDLE);

        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read after super.onCreate and before onCreateView, which requires a valid
        // resource id.
        initializeWithArguments();
    }

    /**
     * In some cases, this is necessary to show bitmap
     */
    private void postRequestLayout() {
        if (hasImageView()) {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    imageView.requestLayout();
                }
            });
        }
    }
}
