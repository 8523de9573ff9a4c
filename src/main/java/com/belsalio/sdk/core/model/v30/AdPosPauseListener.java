/*
 * Shows a pause ad as an image overlay on the inherited mViewGroup, using the inherited mAdPos and
 * mReportUrl. showPauseAd builds a hidden container holding the main image, plus an optional inner
 * image with a caption placed by embedded(), and loads both through Fresco. The container is
 * revealed, and a Start report sent, only when the main image's final image is set. stop and reset
 * detach the container again. The isView flag ties these calls together so removal happens only
 * after an attach.
 */
package com.belsalio.sdk.core.model.v30;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belsalio.sdk.core.Utils.v30.DisplayManagers;
import com.belsalio.sdk.core.Utils.v30.Lg;
import com.belsalio.sdk.core.report.v30.ReportManager;
import com.belsalio.sdk.core.view.v30.CustomProgressBar;

public class AdPosPauseListener extends AdPosBaseListener {
    /**
     * True from the moment the container is added to mViewGroup until stop or reset removes it; it
     * guards both removeView calls.
     */
    boolean isView;
    /**
     * Built together with builder on the first showPauseAd and reused on every later call; a null
     * builder is the sign that neither exists yet.
     */
    private GenericDraweeHierarchy hierarchy;
    private RelativeLayout mContainerLayout;
    private GenericDraweeHierarchyBuilder builder;
    /**
     * Built only on the first showPauseAd; later calls keep this controller and the request it was
     * built with.
     */
    private DraweeController draweeController;
    private ReportManager reportManager;
    /**
     * Same lazy pattern as hierarchy, but for the inner image, created on the first call to
     * embedded().
     */
    private GenericDraweeHierarchy embeddedhierarchy;
    private GenericDraweeHierarchyBuilder embeddedbuilder;
    /**
     * Rebuilt on every showPauseAd; embedded() adds the inner image and caption to it, so it must
     * exist before that call.
     */
    private RelativeLayout mImageLayout;
    /**
     * Set on every embedded() call, falling back to "0" when the media entry gives none; it is
     * read only inside embedded().
     */
    private String innernamepos;

    @Override
    public void showPauseAd() {

        Lg.e("AdPosPauseListener , showPauseAd()");

        // Fetched before the branch because both the success path and the no-source path send a
        // report.
        reportManager = ReportManager.getInstance();

        // Only the first media entry is used; an empty mediaInfoList makes get(0) throw
        // IndexOutOfBoundsException.
        if (!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getSource())) {
            final String source = mAdPos.mediaInfoList.get(0).getSource();
            Lg.i("AdPosPauseListener , showPauseAd() , source = " + source);
            mContainerLayout = new RelativeLayout(mViewGroup.getContext());
            // INVISIBLE rather than GONE, so the container still takes part in layout while the
            // image loads; only onFinalImageSet makes it VISIBLE, so a failed load leaves it
            // hidden.
            mContainerLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContainerLayout.setLayoutParams(params);
            SimpleDraweeView imageView = new SimpleDraweeView(mViewGroup.getContext());
            // The caption rules inside embedded() refer to id 4, so this image's id 1 must stay
            // different from it within mImageLayout.
            imageView.setId(1);
            // Loads while the container is hidden: only the image's own visibility counts.
            imageView.setLegacyVisibilityHandlingEnabled(true);

            // rate stays 1.0, so the base size is 950 by 530 before changeWidthSize and
            // changeHeightSize adjust it.
            float rate = 1.0f;
            if (this.mViewGroup != null) {
                // Gives DisplayManagers the context before changeWidthSize and changeHeightSize
                // below use the same instance.
                DisplayManagers.getInstance().init(this.mViewGroup.getContext());
                Lg.e("________rate = " + rate);
            }

            int height;

            int width = (int) (950 * rate);
            height = (int) (530 * rate);

            width = DisplayManagers.getInstance().changeWidthSize(width);
            height = DisplayManagers.getInstance().changeHeightSize(height);
            Lg.e("width = " + width + " , height = " + height + " , rate = " + rate);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag("item_image");
            // The hierarchy fades images in over 500 ms and shows a CustomProgressBar while
            // loading; it is built once per listener and reused on later calls.
            if (this.builder == null) {
                this.builder = new GenericDraweeHierarchyBuilder(this.mViewGroup.getContext().getResources());
                hierarchy = this.builder.setFadeDuration(500)
                        .setProgressBarImage(new CustomProgressBar()).build();
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
            imageView.setHierarchy(hierarchy);
            mImageLayout = new RelativeLayout(mViewGroup.getContext());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mImageLayout.setLayoutParams(layoutParams2);
            mImageLayout.addView(imageView);

            // The inner image is added only when innersource is non-null; an empty string still
            // enters this branch because the test is a null check, not isEmpty.
            if (mAdPos.mediaInfoList.get(0).getInnersource() != null) {

                int innerMediaPos;
                // Each inner setting is a decimal string: null or empty falls back to 9
                // (bottom-right) and 180 by 180, and a non-numeric value makes Integer.valueOf
                // throw NumberFormatException. Width and height go to embedded() as given, without
                // DisplayManagers scaling.
                if (!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getInnermediapos())) {
                    innerMediaPos = Integer.valueOf(mAdPos.mediaInfoList.get(0).getInnermediapos());
                } else {
                    innerMediaPos = 9;
                }

                int innerWidth;
                if (!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getInnerwidth())) {
                    innerWidth = Integer.valueOf(mAdPos.mediaInfoList.get(0).getInnerwidth());
                } else {
                    innerWidth = 180;
                }

                int innerHeight;
                if (!TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getInnerheight())) {
                    innerHeight = Integer.valueOf(mAdPos.mediaInfoList.get(0).getInnerheight());
                } else {
                    innerHeight = 180;
                }

                // This call has to come after mImageLayout is created, because embedded() adds its
                // views to mImageLayout.
                final SimpleDraweeView simpleDraweeView = embedded(innerMediaPos, innerWidth, innerHeight);
                Uri uri = Uri.parse(mAdPos.mediaInfoList.get(0).getInnersource());
                // Decoding all frames together with setAutoPlayAnimations lets an animated inner
                // image play rather than show only its first frame.
                ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().setDecodeAllFrames(true).build();

                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setImageDecodeOptions(decodeOptions)
                        .build();
                // This controller has no listener, so whether the inner image loads has no effect
                // on visibility or reporting.
                DraweeController innerController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .build();
                simpleDraweeView.setController(innerController);
            }

            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            // addView with rlp replaces mImageLayout's own WRAP_CONTENT params. mImageLayout then
            // becomes a box the size of the main image, centred in the container, so the nine inner
            // positions are measured against the image's edges.
            mContainerLayout.addView(mImageLayout, rlp);
            // hasFocus is ignored, so the container is brought to the front both when it gains
            // focus and when it loses it.
            mContainerLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mContainerLayout.bringToFront();
                }
            });


            // This request is built on every call but used only when draweeController is still
            // null at the check below.
            Uri uri = Uri.parse(source);
            ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder().setDecodeAllFrames(true).build();
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setImageDecodeOptions(decodeOptions)
                    .build();

            if (draweeController == null) {
                draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setAutoPlayAnimations(true)
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);

                                mContainerLayout.setVisibility(View.VISIBLE);

                                // The last argument is the first two characters of mAdPos.id, so
                                // an id of "0312" gives "03"; an id shorter than two characters
                                // makes substring throw StringIndexOutOfBoundsException.
                                reportManager.report(mAdPos.mediaInfoList.get(0).getReportvalue(), 0, ReportManager.Start, mReportUrl, mAdPos.id.substring(0, 2));
                                Lg.e("AdPosPauseListener , showPauseAd()#onFinalImageSet , 暂停广告显示 , id = " + id + " , imageInfo = " + imageInfo);


                                Lg.e("AdPosPauseListener , showPauseAd(), success to report");

                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                // A failed load only logs: the container stays invisible and no
                                // Start report is sent.
                                super.onFailure(id, throwable);
                                Lg.d("AdPosPauseListener , showPauseAd()#onFailure , 暂停广告展示失败 message = " + throwable.getMessage());
                            }

                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);

                                Lg.e("AdPosPauseListener , showPauseAd()#onIntermediateImageSet");
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                                super.onIntermediateImageFailed(id, throwable);

                                Lg.e("AdPosPauseListener , showPauseAd()#onIntermediateImageFailed , message = " + throwable.getMessage());
                            }
                        })
                        .build();
            }


            // The container is attached and isView set before any image arrives, so stop or reset
            // can detach it even if the load never finishes.
            mViewGroup.addView(mContainerLayout);
            imageView.setController(draweeController);
            isView = true;
        } else {

            Lg.e("AdPosPauseListener , showPauseAd(), no ad to report");
            // With no source, the Start report is still sent at once, while nothing is added to
            // mViewGroup and isView is left as it was.
            reportManager.report(mAdPos.mediaInfoList.get(0).getReportvalue(), 0, ReportManager.Start, mReportUrl, mAdPos.id.substring(0, 2));

        }
    }

    /**
     * Detaches the container once; a second call, or a call before showPauseAd has attached
     * anything, does nothing. Controllers and hierarchies are kept for the next showPauseAd.
     */
    public void stop() {
        if (isView) {
            mViewGroup.removeView(mContainerLayout);
            isView = false;
        }
    }

    /**
     * Does exactly what stop does: detaches the container if attached and clears isView.
     */
    public void reset() {
        if (isView) {
            mViewGroup.removeView(mContainerLayout);
            isView = false;
        }
    }

    // Places the embedded image at one of nine positions and its caption text beside it.
    @SuppressLint("NewApi")
    private SimpleDraweeView embedded(int pos, int w, int h) {
        // pos lays out a 3x3 grid: 1-3 are the top row, 4-6 the middle and 7-9 the bottom, each
        // running left, centre, right. When an edge rule is combined with CENTER_IN_PARENT,
        // RelativeLayout keeps the edge on its own axis and centres on the other axis. Case 1 has
        // only a left rule and rests at the top by default. Any pos outside 1-9 gets no rule and
        // sits at the top-left.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);


        switch (pos) {
            case 1:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;

            case 2:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;

            case 3:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;

            case 4:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                break;

            // Besides centring, this case initialises DisplayManagers with the view's context; w
            // and h are still used unchanged.
            case 5:
                DisplayManagers.getInstance().init(this.mViewGroup.getContext());

                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;

            case 6:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                break;

            case 7:

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;

            case 8:
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;

            case 9:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }

        SimpleDraweeView innerImageView = new SimpleDraweeView(this.mViewGroup.getContext());
        // Id 4 is what the caption's alignment rules below point to.
        innerImageView.setId(4);
        innerImageView.setLayoutParams(layoutParams);
        // Built once. CENTER_CROP fills the w by h box and crops any overflow, unlike the main
        // image's FIT_XY, which stretches.
        if (embeddedbuilder == null) {
            embeddedbuilder = new GenericDraweeHierarchyBuilder(this.mViewGroup.getContext().getResources());
            embeddedhierarchy = embeddedbuilder.setFadeDuration(500)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
        }
        innerImageView.setHierarchy(embeddedhierarchy);


        if (TextUtils.isEmpty(mAdPos.mediaInfoList.get(0).getInnernamepos())) {
            innernamepos = "0";
        } else {
            innernamepos = mAdPos.mediaInfoList.get(0).getInnernamepos();
        }

        TextView textView = new TextView(mViewGroup.getContext());

        // Parity picks the caption's axis. Even values align its top and bottom to the image, and
        // setEms(1) narrows it to about one character, so the text wraps into a vertical column.
        // "10" puts it left of the image and "12" right of it. Any other even value, such as the
        // default "0", gets no horizontal rule and sits at mImageLayout's left edge. A non-numeric
        // value throws NumberFormatException.
        if (Integer.valueOf(innernamepos) % 2 == 0) {
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tlp.addRule(RelativeLayout.ALIGN_TOP, innerImageView.getId());
            tlp.addRule(RelativeLayout.ALIGN_BOTTOM, innerImageView.getId());

            textView.setEms(1);
            textView.setSingleLine(false);
            if ("10".equals(innernamepos)) {
                tlp.addRule(RelativeLayout.LEFT_OF, innerImageView.getId());

            } else if ("12".equals(innernamepos)) {
                tlp.addRule(RelativeLayout.RIGHT_OF, innerImageView.getId());
            }
            textView.setLayoutParams(tlp);
        } else {

            // Odd values give the caption the image's left and right edges, so it takes the
            // image's width. "11" puts it above and "13" below; any other odd value gets no
            // vertical rule and sits at mImageLayout's top.
            RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tlp.addRule(RelativeLayout.ALIGN_RIGHT, innerImageView.getId());
            tlp.addRule(RelativeLayout.ALIGN_LEFT, innerImageView.getId());

            if ("11".equals(innernamepos)) {
                tlp.addRule(RelativeLayout.ABOVE, innerImageView.getId());
            } else if ("13".equals(innernamepos)) {
                tlp.addRule(RelativeLayout.BELOW, innerImageView.getId());
            }

            textView.setLayoutParams(tlp);
        }

        // The caption text is always white, whatever the image behind it.
        textView.setText(mAdPos.mediaInfoList.get(0).getInnercontent());
        textView.setTextColor(Color.WHITE);


        // Child order sets draw order, so where the caption and image overlap, the image is drawn
        // on top. The id-based rules still resolve because both views share mImageLayout.
        mImageLayout.addView(textView);
        mImageLayout.addView(innerImageView);

        // Returned so showPauseAd can give it the controller that loads innersource.
        return innerImageView;
    }


}
