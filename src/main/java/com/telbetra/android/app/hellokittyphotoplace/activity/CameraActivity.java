/*
 * Runs the photo editing screen. It takes a photo handed over by StartActivity or returned by the
 * camera and turns it upright using its EXIF orientation. It then shows the photo in a zoomable
 * view and lets the user apply color effects, flip between label overlays with horizontal swipes,
 * move the labels up or down with vertical swipes, and pick sticker packages found on external
 * storage. Most widgets and bitmaps are public static fields, so the AsyncTasks classes and the
 * static helpers here read and change them directly. The static buttonClicked flag acts as a
 * shared busy lock between click handlers, dialogs and async callbacks. onCreate must have wired
 * every widget before any handler, gesture or static helper runs.
 */
package com.telbetra.android.app.hellokittyphotoplace.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdView;
import com.telbetra.android.app.hellokittyphotoplace.AsyncTask.AsyncTasks;
import com.telbetra.android.app.hellokittyphotoplace.R;
import com.telbetra.android.app.hellokittyphotoplace.SQL.DatabaseHelper;
import com.telbetra.android.app.hellokittyphotoplace.functions.PhotoEditFunctions;
import com.telbetra.android.app.hellokittyphotoplace.functions.UtilFunctions;
import com.telbetra.android.app.hellokittyphotoplace.info.ContentLogInfo;
import com.telbetra.android.app.hellokittyphotoplace.util.AsyncImageLoaderSdcard;
import com.telbetra.android.app.hellokittyphotoplace.view.CustomTextView;
import com.telbetra.android.app.hellokittyphotoplace.view.FontFitTextView;
import com.telbetra.android.app.hellokittyphotoplace.view.TouchImageView;
import com.telbetra.android.app.picsd.ImageCardListActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends Activity implements OnGestureListener {
	/**
	 * Folder under the external storage root that holds the sticker packages and the shared output
	 * folder. onCreate, addPackageToStickers and deleteSharedFolder all build their paths from it.
	 */
	static String directory = "Hello Kitty Photo&Place";

	/**
	 * Request code matched in onActivityResult. It is sent only by the picker retry inside
	 * onActivityResult, because the gallery button starts ImageCardListActivity without asking for
	 * a result.
	 */
	private static final int GALLERY = 200;
	/**
	 * Request code for the camera intent started by takePic.
	 */
	private static final int TAKE_PHOTO = 100;
	/**
	 * Camera output file at the external storage root. getTempFile creates it, and
	 * onActivityResult deletes it once the photo is decoded.
	 */
	private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";

	/**
	 * Display width in pixels, set in onCreate. Labels are sized to a third of it and the first
	 * effect thumbnail to a sixth; for example, 1080 gives 360 and 180.
	 */
	public static int screenWidth;
	/**
	 * Shared busy lock: a handler sets it before starting an action and ignores clicks while it is
	 * set. Dialog no and cancel buttons, defaultPackage, onResume, onActivityResult and the last
	 * label load of a sticker package clear it.
	 */
	public static boolean buttonClicked = false;
	/**
	 * 0 means zoom mode is off and 1 means it is on. While it is 1, the flipper's touch listener
	 * stops feeding the gesture detectors.
	 */
	public static int zoomImage = 0;
	/**
	 * Read before each Zoom(0) call. While it is true, the click handlers leave zoom state as it
	 * is.
	 */
	public static boolean frameOn = false;

	/**
	 * Eight label overlay layouts whose backgrounds change when a sticker package is chosen.
	 * stickerLayout is the row that addPackageToStickers fills with package entries.
	 */
	public static LinearLayout label1, label2, label3, label4, label5, label6,
			label7, label8, stickerLayout;

	static TextView locationLabel2_date1, locationLabel4_date1,
			locationLabel4_date2;
	public static TextView locationLabel6_2, locationLabel6_date1;
	public static FontFitTextView locationLabel1, locationLabel2,
			locationLabel3, locationLabel4, locationLabel5, locationLabel6,
			locationLabel7, locationLabel8;

	public static ImageView background, defaultSticker, noeffect;
	static ImageView shareBt, zoomBt, exit;
	public static TouchImageView photo;
	ImageView cameraBt, galleryBt, saveBt, stickerBt, rotateBt, deleteBt,
			locationBt, editBt, colorBt;
	/**
	 * bitmap is the photo on screen, possibly with an effect applied. originalColorBitmap is the
	 * unfiltered source that effects start from. ScaledBitmap is the small square crop used for
	 * effect previews. finalBitmap is only recycled here, in onDestroy.
	 */
	public static Bitmap bitmap, originalColorBitmap, finalBitmap,ScaledBitmap ;
	/**
	 * Effect preview bitmaps. Null means they must be built again: colorBt starts
	 * GetColoredScaledPhotos only while this is null, and loading or deleting a photo resets it.
	 */
	public static Bitmap[]  ScaledeffectBitmaps;
	public static RelativeLayout photo_layout;
	public static LinearLayout edit_panel;
	public static HorizontalScrollView stickers;
	public static ImageView[] effect;

	HorizontalScrollView backgroundeffects;
	/**
	 * Created once in onCreate and reused by the static helpers zoomDialog and LoadingDialog.
	 */
	public static Dialog zoomDialog, Loadingdialog;

	
	static ArrayList<String> placeNameArray;

	public static ArrayList<String> stickerArray;
	public static ArrayList<ImageView> imageviews;

	/**
	 * Created in onCreate. addPackageToStickers reads the content log rows that list installed
	 * sticker packages from it.
	 */
	private static DatabaseHelper dbHelper;

	/**
	 * Page indicator dots. setIndex paints the dot of the displayed flipper page black and the
	 * rest white.
	 */
	ImageView[] index;
	LinearLayout moreStickers, refreshStickers;

	/**
	 * Record which bottom strip is open, stickers or effects. The sticker, color and delete
	 * handlers refuse to act while one is set, and reopening the edit panel clears both.
	 */
	boolean framebuttonClicked = false, effectbuttonClicked = false;
	public Toast choosePhotoToast, exitToast;
	/**
	 * True while labels slide vertically. onFling ignores horizontal swipes during the slide so
	 * the page does not change mid-animation.
	 */
	boolean animation_state = false;
	/**
	 * 0 when labels sit at the bottom of the photo, 1 when at the top. onFling moves them only
	 * from the opposite position.
	 */
	int labelpostion = 0;

	private ViewFlipper switcher;
	private GestureDetector gesturedetector = null;
	/**
	 * Position in imageviews of the selected sticker package, or -1 for the built-in default
	 * package.
	 */
	public int currentPackage = -1;
	/**
	 * Fling thresholds used by onFling: velocity in pixels per second and distance in pixels.
	 */
	int SWIPE_MIN_VELOCITY = 100;
	int SWIPE_MIN_DISTANCE = 100;

	/**
	 * Builds the whole screen in order: views, photo, listeners, dialogs, gesture detectors and
	 * sizes. Later steps depend on earlier ones; for example, setIndex needs switcher and index
	 * assigned.
	 */
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// remove ads if user had purchased stickers
		Boolean isPurchase = false;
		// The mere presence of the stickers folder counts as a purchase. When it exists, the ad
		// view's children are removed.
		String folderpath = Environment.getExternalStorageDirectory()
				+ File.separator + directory + File.separator + "stickers";
		File f = new File(folderpath,"");
		if(f.exists()){
			isPurchase = true;
		}
		if (isPurchase) {
			AdView adv = (AdView) this.findViewById(R.id.ad);
			if (adv != null) {
				adv.removeAllViews();
			}
		}
		// set toasts
		ScaledeffectBitmaps = null;
		// Both toasts are built once and kept so that choosePhotoFirst and onBackPressed can check
		// whether one is already on screen.
		choosePhotoToast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
		choosePhotoToast.setText(R.string.toast_choose);
		
		exitToast = Toast.makeText(getBaseContext(), "", Toast.LENGTH_SHORT);
		exitToast.setText(R.string.toast_exit);

		dbHelper = new DatabaseHelper(CameraActivity.this);
		stickerLayout = (LinearLayout) findViewById(R.id.layoutFrame);
		stickerArray = new ArrayList<String>();
		stickerArray.clear();

		imageviews = new ArrayList<ImageView>();
		imageviews.clear();

		// get labels
		label1 = (LinearLayout) findViewById(R.id.label1_layout);
		label2 = (LinearLayout) findViewById(R.id.label2_layout);
		label3 = (LinearLayout) findViewById(R.id.label3_layout);
		label4 = (LinearLayout) findViewById(R.id.label4_layout);
		label5 = (LinearLayout) findViewById(R.id.label5_layout);
		label6 = (LinearLayout) findViewById(R.id.label6_layout);
		label7 = (LinearLayout) findViewById(R.id.label7_layout);
		label8 = (LinearLayout) findViewById(R.id.label8_layout);

		placeNameArray = new ArrayList<String>();
		placeNameArray.clear();
		// set photoImageView
		photo = (TouchImageView) findViewById(R.id.photo);
		photo.setMaxZoom(5);

		// Takes the bitmap StartActivity left in its static field and clears that field. The
		// rotation angle also comes from StartActivity.
		bitmap = StartActivity.bitmap;
		StartActivity.bitmap = null;

		bitmap = PhotoEditFunctions.rotate(bitmap, StartActivity.rotate);
		// Same object as bitmap until an effect replaces bitmap. clickEffect passes this field,
		// not bitmap, to ChangeEffect.
		originalColorBitmap = bitmap;
		
		if (bitmap != null) {
			photo.setImageBitmap(bitmap);
		}

		// get panels
		edit_panel = (LinearLayout) findViewById(R.id.edit_panel);

		// get edit button
		editBt = (ImageView) findViewById(R.id.editBt);

		// get stickers panel
		stickers = (HorizontalScrollView) findViewById(R.id.stickers);
		backgroundeffects = (HorizontalScrollView) findViewById(R.id.effects);
		stickers.setVisibility(View.GONE);
		backgroundeffects.setVisibility(View.GONE);
		// get stickers button
		stickerBt = (ImageView) findViewById(R.id.stickerBt);

		// get save button
		saveBt = (ImageView) findViewById(R.id.saveBt);
		// set photo size
		photo_layout = (RelativeLayout) findViewById(R.id.photo_layout);
		// Needs photo_layout assigned first. It makes the photo area as tall as the screen is
		// wide.
		setPhotoImageViewSize();
		// for screenshot background
		photo_layout.setDrawingCacheEnabled(true);
		photo_layout.setWillNotCacheDrawing(false);
		photo_layout.setWillNotDraw(false);
		photo_layout.buildDrawingCache();

		// get exit button
		exit = (ImageView) findViewById(R.id.exit);
		// Asks for confirmation only while a photo is loaded. Setting buttonClicked first makes a
		// second tap during the dialog do nothing; the dialog's no and cancel paths clear it.
		exit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if (!CameraActivity.buttonClicked) {
					CameraActivity.buttonClicked = true;
					if (bitmap != null)
						quitDialog();
					else
						finish();
				}
			}
		});

		// get share button
		shareBt = (ImageView) findViewById(R.id.shareBt);
		shareBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// After starting the share task, the handler leaves zoom mode unless frameOn is
				// set.
				share();
				if (!frameOn)
					Zoom(0);
			}
		});

		// get zoom button
		zoomBt = (ImageView) findViewById(R.id.zoomBt);
		zoomBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Turning zoom on needs a loaded photo, while turning it off is always allowed.
				// zoomDialog flashes a short note either way.
				if (!frameOn) {
					if (zoomImage == 0 && bitmap != null) {
						zoomImage = 1;
						zoomDialog(R.string.zoomOn);
						zoomBt.setImageResource(R.drawable.zoom_down);
					} else {
						zoomImage = 0;
						zoomDialog(R.string.zoomOff);
						zoomBt.setImageResource(R.drawable.zoom);
					}
				}
			}
		});

		// get save button
		saveBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// saveImage sets buttonClicked itself, but only when a photo exists.
				if (!buttonClicked) {
					saveImage();
					if (!frameOn)
						Zoom(0);
				}
			}
		});
		// get Color button

		colorBt = (ImageView) findViewById(R.id.colorBt);
		colorBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the effects strip in place of the edit panel. Preview thumbnails are built
				// once per photo, only while ScaledeffectBitmaps is null, from the small
				// ScaledBitmap rather than the full photo.
				if (bitmap != null) {
					if (!buttonClicked && !effectbuttonClicked
							&& !framebuttonClicked) {
						effectbuttonClicked = true;
						// Sizing happens at click time because it uses edit_panel's height, which
						// is 0 until the panel has been laid out.
						setEffectImageViewSize();
						backgroundeffects.setVisibility(View.VISIBLE);
						edit_panel.setVisibility(View.GONE);
						Animation in = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.pul_in_from_right);
						backgroundeffects.setAnimation(in);
						in.start();
						outAnimation(edit_panel, R.anim.pull_out_to_left);
						
						Log.d("CAMERA_DEBUG","ScaledeffectBitmaps: " + ScaledeffectBitmaps);
						if(bitmap != null && ScaledeffectBitmaps == null){
							new AsyncTasks.GetColoredScaledPhotos(CameraActivity.this, ScaledBitmap).execute();
							Log.d("CAMERA_DEBUG","asd");
							}
						if (!frameOn)
							Zoom(0);
					}

				} else {
					choosePhotoFirst();
				}
			}
		});

		// set edit button
		editBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Acts only when the edit panel is hidden. It clears both strip flags, slides the
				// panel in and slides out whichever strip is showing.
				if (edit_panel.getVisibility() == View.GONE) {
					framebuttonClicked = false;
					effectbuttonClicked = false;
					edit_panel.setVisibility(View.VISIBLE);
					inAnimation(edit_panel, R.anim.pul_in_from_left);
					if (stickers.getVisibility() == View.VISIBLE) {
						stickers.setVisibility(View.GONE);
						Animation in = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.pull_out_to_right);
						stickers.setAnimation(in);
						in.start();
					}
					if (backgroundeffects.getVisibility() == View.VISIBLE) {
						backgroundeffects.setVisibility(View.GONE);
						Animation in = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.pull_out_to_right);
						backgroundeffects.setAnimation(in);
						in.start();
					}

				}
				if (!frameOn)
					Zoom(0);
			}
		});

		// get stickers button
		stickerBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					// First closes whatever panel is open and picks the entering direction to
					// match: from the left after the effects strip, from the right after the edit
					// panel.
					Animation in = null ;
				if (backgroundeffects.getVisibility() == View.VISIBLE) {
					backgroundeffects.setVisibility(View.GONE);
					Animation out = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.pull_out_to_right);
					backgroundeffects.setAnimation(out);
					out.start();
					effectbuttonClicked = false;
					 in = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.pul_in_from_left);
				}else if (edit_panel.getVisibility() == View.VISIBLE) {
					edit_panel.setVisibility(View.GONE);
					outAnimation(edit_panel, R.anim.pull_out_to_left);
					 in = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.pul_in_from_right);
				}				

				// effectbuttonClicked is cleared in the first branch above, so switching straight
				// from effects to stickers still passes this check.
				if (!framebuttonClicked && !buttonClicked && !effectbuttonClicked) {
					// Rebuilds the package list from the database on every opening, then loads the
					// default package preview from assets.
					addPackageToStickers();
					try {
						defaultSticker.setImageBitmap(readAssetsBitmap(
								"sticker_default.png", v.getContext()));
					} catch (IOException e) {
						e.printStackTrace();
					}
					framebuttonClicked = true;
					setStickerPackageViewSize();
					stickers.setVisibility(View.VISIBLE);
					stickers.setAnimation(in);
					in.start();
					if (!frameOn)
						Zoom(0);
				}
			}
		});

		// get rotate button
		rotateBt = (ImageView) findViewById(R.id.rotateBt);
		rotateBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The rotation runs in rotatePhoto off the UI thread on the current, possibly
				// filtered, bitmap.
				if (!buttonClicked) {
					if (bitmap != null) {
						new AsyncTasks.rotatePhoto(CameraActivity.this,
								bitmap).execute();
						if (!frameOn)
							Zoom(0);
					} else {
						choosePhotoFirst();
					}
				}
			}
		});

		// get delete button
		deleteBt = (ImageView) findViewById(R.id.deleteBt);
		deleteBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deleting is refused while the sticker or effects strip is open.
				if (!buttonClicked && !framebuttonClicked && !effectbuttonClicked) {
					if (bitmap != null) {
						buttonClicked = true;
						deleteDialog();
					} else {
						choosePhotoFirst();
					}
				}
			}
		});

		// get location button
		locationBt = (ImageView) findViewById(R.id.locationBt);
		locationBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing LocationActivity in this task
				// forward instead of stacking a new one. onResume clears buttonClicked when this
				// screen returns.
				if (!buttonClicked) {
					buttonClicked = true;
					Intent myIntent = new Intent(v.getContext(),
							LocationActivity.class);
					myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(myIntent);
					if (!frameOn)
						Zoom(0);
				}
			}
		});

		// get more stickers btn
		moreStickers = (LinearLayout) findViewById(R.id.more_stickers);
		moreStickers.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Request code 0 matches neither branch of onActivityResult. The list is refreshed
				// by onResume instead, when the sticker strip is visible.
				if (!buttonClicked) {
					buttonClicked = true;
					Intent myIntent = new Intent(v.getContext(),
							StickersListActivity.class);
					startActivityForResult(myIntent, 0);
					if (!frameOn)
						Zoom(0);
				}
			}
		});

		// get refresh stickers btn
		refreshStickers = (LinearLayout) findViewById(R.id.update_sticker);
		refreshStickers.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					// Rebuilds the package list without checking or setting buttonClicked.
					addPackageToStickers();
			}
		});

		// get no effect
		noeffect = (ImageView) findViewById(R.id.noeffect);
		noeffect.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Restores the unfiltered photo. The value 100 tells setBackgroundColorEffect to
				// highlight the no-effect button.
				if (originalColorBitmap != null) {
					photo.setImageBitmap(originalColorBitmap);
					bitmap = originalColorBitmap;
				}
				setBackgroundColorEffect(100);
			}
		});

		defaultSticker = (ImageView) findViewById(R.id.nosticker);
		// defaultPackage reloads the label backgrounds from assets and clears buttonClicked again.
		defaultSticker.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!buttonClicked) {
					buttonClicked = true;
					defaultPackage();
					selecStickerPackage(defaultSticker);
					currentPackage = -1;
				}
			}
		});

		// get effect background
		effect = new ImageView[] { (ImageView) findViewById(R.id.effect1),
				(ImageView) findViewById(R.id.effect2),
				(ImageView) findViewById(R.id.effect3),
				(ImageView) findViewById(R.id.effect4),
				(ImageView) findViewById(R.id.effect5),
				(ImageView) findViewById(R.id.effect6),
				(ImageView) findViewById(R.id.effect7),
				(ImageView) findViewById(R.id.effect8),
				(ImageView) findViewById(R.id.effect9),
				(ImageView) findViewById(R.id.effect10),
				(ImageView) findViewById(R.id.effect11) };
		// Each effect view is bound to its array position as effectId, 0 through 10.
		for (int i = 0; i < effect.length; i++) {
			clickEffect(effect[i], i);
		}

		// default view
		locationLabel1 = (FontFitTextView) findViewById(R.id.locationLbl1);
		locationLabel2 = (FontFitTextView) findViewById(R.id.locationLbl2);
		locationLabel2_date1 = (TextView) findViewById(R.id.locationLbl2_date1);
		locationLabel3 = (FontFitTextView) findViewById(R.id.locationLbl3);
		locationLabel4 = (FontFitTextView) findViewById(R.id.locationLbl4);
		locationLabel4_date1 = (TextView) findViewById(R.id.locationLbl4_date1);
		locationLabel4_date2 = (TextView) findViewById(R.id.locationLbl4_date2);
		locationLabel5 = (FontFitTextView) findViewById(R.id.locationLbl5);
		locationLabel6 = (FontFitTextView) findViewById(R.id.locationLbl6);
		locationLabel6_2 = (TextView) findViewById(R.id.locationLbl6_2);
		locationLabel6_date1 = (TextView) findViewById(R.id.locationLbl6_date1);
		locationLabel7 = (FontFitTextView) findViewById(R.id.locationLbl7);
		locationLabel8 = (FontFitTextView) findViewById(R.id.locationLbl8);

		// The date labels show the time at screen creation and are not refreshed later.
		locationLabel2_date1.setText(UtilFunctions.getTime("H:mm  d MMM. yy"));
		locationLabel4_date1.setText(UtilFunctions.getTime("H:mm"));
		locationLabel4_date2.setText(UtilFunctions.getTime("d MMM. yy"));
		locationLabel6_date1.setText(UtilFunctions.getTime("H:mm  d MMM. yy"));

		// get viewswitcher
		switcher = (ViewFlipper) findViewById(R.id.viewFlipper);
		// get take photo btn
		cameraBt = (ImageView) findViewById(R.id.cameraBt);
		cameraBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!buttonClicked) {
					buttonClicked = true;
					takePic();
					if (!frameOn)
						Zoom(0);
				}
			}
		});
		// get gallery btn
		galleryBt = (ImageView) findViewById(R.id.galleryBt);
		// ImageCardListActivity is started without a result request. buttonClicked is cleared in
		// onResume when this screen comes back.
		galleryBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!buttonClicked) {
					buttonClicked = true;
					gallery();
					if (!frameOn)
						Zoom(0);
				}
			}
		});
		background = (ImageView) findViewById(R.id.background);

		// get index
		index = new ImageView[] { (ImageView) findViewById(R.id.index1),
				(ImageView) findViewById(R.id.index2),
				(ImageView) findViewById(R.id.index3),
				(ImageView) findViewById(R.id.index4),
				(ImageView) findViewById(R.id.index5),
				(ImageView) findViewById(R.id.index6),
				(ImageView) findViewById(R.id.index7),
				(ImageView) findViewById(R.id.index8) };
		// Runs after index and switcher are assigned, so the first page's dot starts black.
		setIndex();
		// create dialogs
		
		Loadingdialog = new Dialog(this, R.style.Theme_Loading);
		Loadingdialog.setContentView(R.layout.loading);
		Loadingdialog.setCancelable(false);

		zoomDialog = new Dialog(this, R.style.Theme_Zoom);
		zoomDialog.setContentView(R.layout.info_zoom);
		zoomDialog.setCancelable(false);
		

		// get gesture
		gesturedetector = new GestureDetector(this, this);
		gestureDetector2 = new GestureDetector(this, new GestureListener());
		


		// set gesture to viewswitcher
		switcher.setOnTouchListener(new OnTouchListener() {
			// In zoom mode it returns false without touching the detectors, so the flipper neither
			// consumes the event nor pages.
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (zoomImage == 0) {
					gesturedetector.onTouchEvent(arg1);
					gestureDetector2.onTouchEvent(arg1);
					return true;
				}
				return false;
			}
		});

		DisplayMetrics dm = this.getBaseContext().getResources()
				.getDisplayMetrics(); // create the display metrics
		screenWidth = dm.widthPixels;

		// set label size
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, screenWidth / 3);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		label1.setLayoutParams(params);
		label2.setLayoutParams(params);
		label3.setLayoutParams(params);
		label4.setLayoutParams(params);
		label5.setLayoutParams(params);

		defaultPackage();
		// Initialize the ColorEffects
		int size = screenWidth/6;
		if (bitmap != null) {
			ScaledBitmap = cropScaledImage(bitmap);
			ScaledBitmap = Bitmap.createScaledBitmap(ScaledBitmap, size, size, true);
		}
	}

	/**
	 * Resets all eight labels to the bundled asset backgrounds. The setter is chosen by API level
	 * because View.setBackground exists only from JELLY_BEAN on. It clears buttonClicked at the
	 * end.
	 */
	public void defaultPackage() {
		LinearLayout[] labels = { label1, label2,
				label3, label4,
				label5, label6,
				label7, label8 };
		String[] label_name = { "label_001.png", "label_002.png", "label_003.png",
				"label_004.png", "label_005.png", "label_006.png",
				"label_007.png", "label_008.png" };
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
			setBackgroundDrawable(this, labels, label_name);
		}else{
			setBackground(this,labels,label_name);
		}
		buttonClicked = false;
	}

	/**
	 * A label whose asset fails to load is logged and keeps its previous background, and the loop
	 * goes on to the next label.
	 */
	@SuppressWarnings("deprecation")
	public static void setBackgroundDrawable(Context context,
			LinearLayout[] label, String[] label_name) {
		for (int i = 0; i < label.length; i++) {
			try {
				label[i].setBackgroundDrawable(new BitmapDrawable(context.getResources(), readAssetsBitmap(label_name[i],context)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same as setBackgroundDrawable but uses View.setBackground, which needs JELLY_BEAN or later.
	 */
	@SuppressLint("NewApi")
	public static void setBackground(Context context,
			LinearLayout[] label, String[] label_name) {
		for (int i = 0; i < label.length; i++) {
			try {
				label[i].setBackground(new BitmapDrawable(context.getResources(),readAssetsBitmap(label_name[i],context)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Decodes an asset at full size. A null decode becomes an IOException, and every IOException
	 * is rethrown with the "File cannot be opened: " prefix. A null decode therefore reports that
	 * prefix twice, followed by "It's value is null".
	 */
	public static Bitmap readAssetsBitmap(String filename,Context context) throws IOException {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPurgeable = true;
				options.inJustDecodeBounds = false;
				AssetManager assetManager =context.getResources().getAssets();
				InputStream input = assetManager.open(filename); 
				Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);  
				input.close();
				if(bitmap == null){ 
		             throw new IOException("File cannot be opened: It's value is null"); 
		        } 	
				return bitmap;
			} catch (IOException e) {
				throw new IOException("File cannot be opened: " + e.getMessage()); 
			}
	}

	/**
	 * Package tiles are two thirds of the edit panel height, e.g. 150 px gives 100 px. All three
	 * views share one params object.
	 */
	public void setStickerPackageViewSize() {
		int px = (int) (edit_panel.getHeight() / 1.5); // two thirds of the edit panel height

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				px, px);
		defaultSticker.setLayoutParams(layoutParams);

		ImageView moreSticker_iv = (ImageView) findViewById(R.id.more_stickers_iv);
		moreSticker_iv.setLayoutParams(layoutParams);
		ImageView refresh_stickers_iv = (ImageView) findViewById(R.id.update_stickers_iv);
		refresh_stickers_iv.setLayoutParams(layoutParams);
	}

	// set image sized correctly
	public void setPhotoImageViewSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics(); // create the
																// display
																// metrics
		int width = dm.widthPixels;
		ViewGroup.LayoutParams photo_layout_params = photo_layout
				.getLayoutParams();
		photo_layout_params.height = width;
	}

	/**
	 * Resizes the params objects already attached to each effect view and to noeffect in place.
	 * For example, a 120 px panel gives 80 px squares.
	 */
	public void setEffectImageViewSize() {
		int px = (int) (edit_panel.getHeight() / 1.5); // two thirds of the edit panel height
		for(int i =0; i< effect.length;i++){
		ViewGroup.LayoutParams effect_params = effect[i].getLayoutParams();
		effect_params.height = px;
		effect_params.width = px;
		}
		ViewGroup.LayoutParams noeffect_params = noeffect.getLayoutParams();
		noeffect_params.height = px;
		noeffect_params.width = px;
	}

	// set index
	public void setIndex() {
		int index_num = switcher.getDisplayedChild();
		int black = R.drawable.index_black;
		int white = R.drawable.index_white;

		for (int i = 0; i < index.length; i++) {
			index[i].setImageResource(white);
			index[index_num].setImageResource(black);
		}
	}

	// set label text
	public void setLabelText(TextView tv, String string) {

		tv.setText(string);

	}

	/**
	 * Each tap starts a new ChangeEffect on the unfiltered originalColorBitmap. The highlight
	 * moves at once, before the task finishes.
	 */
	public void clickEffect(ImageView frame, final int effectId) {
		frame.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new AsyncTasks.ChangeEffect(CameraActivity.this,
						CameraActivity.originalColorBitmap, effectId).execute();
				setBackgroundColorEffect(effectId);

			}
		});
	}

	/**
	 * i must be an effect position from 0 to 10, or 100 for no effect. Any other value throws
	 * ArrayIndexOutOfBoundsException. Every highlight is cleared before one is set.
	 */
	public static void setBackgroundColorEffect(int i) {
		for (int j = 0; j < effect.length; j++) {
			effect[j].setBackgroundResource(R.drawable.package_notselected);
		}
		noeffect.setBackgroundResource(R.drawable.package_notselected);
		if (i != 100)
			effect[i].setBackgroundResource(R.drawable.package_selected);
		else
			noeffect.setBackgroundResource(R.drawable.package_selected);

	}

	/**
	 * With a photo loaded, the first press shows exitToast. A second press while that toast's
	 * window is still visible cancels it and finishes. Without a photo, the first press finishes.
	 */
	public void onBackPressed() {
		if (bitmap != null) {
			if (exitToast != null
					&& exitToast.getView().getWindowVisibility() == View.VISIBLE) {
				exitToast.cancel();
				finish();
			}else{
				exitToast.show();
			}
		}else{
			finish();
		}

	};

	/**
	 * The photo bitmaps live in static fields that outlast the activity, so they are recycled and
	 * nulled here after the shared folder is deleted.
	 */
	protected void onDestroy() {
		super.onDestroy();
		deleteSharedFolder();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (originalColorBitmap != null) {
			originalColorBitmap.recycle();
			originalColorBitmap = null;
		}
		if (finalBitmap != null) {
			finalBitmap.recycle();
			finalBitmap = null;
		}
		System.gc();
	};

	/**
	 * Horizontal swipes are checked first. Beyond 100 px and 100 px/s they change pages, leftward
	 * to the next page: start x 500, end x 300, speed 800 gives nextView. Otherwise a vertical
	 * swipe past the same limits moves the labels up or down. The method always returns false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float ev1X = e1.getX();
		float ev2X = e2.getX();
		float xdistance = Math.abs(ev1X - ev2X);
		float xvelocity = Math.abs(velocityX);
		if (xvelocity > SWIPE_MIN_VELOCITY && xdistance > SWIPE_MIN_DISTANCE) {

			if (ev1X > ev2X) {
				if (!animation_state)
					nextView();
			} else {
				if (!animation_state)
					previousView();
			}
		} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
			// Upward swipe: new top-aligned params, a third of the screen width tall. They are
			// applied only when the labels are at the bottom.
			DisplayMetrics dm = this.getBaseContext().getResources()
					.getDisplayMetrics(); // create the display metrics
			int width = dm.widthPixels;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, width / 3);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			if (labelpostion == 0) {
				Animation in = AnimationUtils.loadAnimation(this,
						R.anim.slide_up);
				moveLabelVertical(in, params);
				labelpostion = 1;
			}

		} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityY) > SWIPE_MIN_VELOCITY) {
			// Downward swipe: bottom-aligned params, applied only when the labels are at the top.
			DisplayMetrics dm = this.getBaseContext().getResources()
					.getDisplayMetrics(); // create the display metrics
			int width = dm.widthPixels;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, width / 3);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			if (labelpostion == 1) {
				Animation in = AnimationUtils
						.loadAnimation(this, R.anim.slide_down);
				moveLabelVertical(in, params);
				labelpostion = 0;
			}

		}
		return false;
	}

	/**
	 * Plays one shared slide animation on labels 1 to 5 and applies the new alignment only when it
	 * ends, so the labels jump to their final place after sliding. animation_state blocks paging
	 * in the meantime.
	 */
	public void moveLabelVertical(Animation in,
			final RelativeLayout.LayoutParams params) {
		label1.startAnimation(in);
		label2.startAnimation(in);
		label3.startAnimation(in);
		label4.startAnimation(in);
		label5.startAnimation(in);

		in.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				animation_state = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				label1.setLayoutParams(params);
				label2.setLayoutParams(params);
				label3.setLayoutParams(params);
				label4.setLayoutParams(params);
				label5.setLayoutParams(params);
				animation_state = false;
			}
		});
	}

	/**
	 * The remaining OnGestureListener callbacks do nothing; only onFling acts on gestures from
	 * gesturedetector.
	 */
	public void onLongPress(MotionEvent arg0) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * ViewFlipper wraps from the first page to the last. setIndex then moves the black dot.
	 */
	private void previousView() {
		switcher.setInAnimation(this, R.anim.pul_in_from_left);
		switcher.setOutAnimation(this, R.anim.pull_out_to_right);
		switcher.showPrevious();
		setIndex();
	}

	/**
	 * Wraps from the last page back to the first, then updates the dots.
	 */
	private void nextView() {
		switcher.setInAnimation(this, R.anim.pul_in_from_right);
		switcher.setOutAnimation(this, R.anim.pull_out_to_left);
		switcher.showNext();
		setIndex();
	}

	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	/**
	 * Handles the camera result and the gallery picker retry. Both paths rotate the photo upright,
	 * rebuild the preview thumbnail, clear the lock and bring the edit panel back.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {

			// The camera wrote into the temp file passed as EXTRA_OUTPUT, so the data intent is
			// not read here.
			File tempFile = getTempFile();

			DisplayMetrics dm = this.getResources().getDisplayMetrics(); // create
																			// the
																			// display
																			// metrics
			int width = dm.widthPixels; // get device width
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(this.getTempUri().getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Only the three rotation tags change the angle. Normal, flipped and transposed
			// orientations leave rotate at 0.
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotate = 0;
			switch (exifOrientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
			bitmap = PhotoEditFunctions.decodeFile(tempFile, width);
			bitmap = PhotoEditFunctions.rotate(bitmap, rotate);
			photo.setImageBitmap(bitmap);
			originalColorBitmap = bitmap;
			// Thumbnail side is half the edit panel height; for example, a 200 px panel gives 100
			// px.
			int size = edit_panel.getHeight()/2;
			ScaledBitmap = cropScaledImage(bitmap);
			ScaledBitmap = Bitmap.createScaledBitmap(ScaledBitmap, size, size, true);
			
			// The temp file is deleted after decoding. Clearing ScaledeffectBitmaps makes the next
			// color tap build previews for this new photo.
			buttonClicked = false;
			if (tempFile.exists())
				tempFile.delete();
			ScaledeffectBitmaps = null;
			// Brings the edit panel back and closes any open strip, like the edit button does.
			if (edit_panel.getVisibility() == View.GONE) {
				framebuttonClicked = false;
				effectbuttonClicked = false;
				edit_panel.setVisibility(View.VISIBLE);
				inAnimation(edit_panel, R.anim.pul_in_from_left);
				if (backgroundeffects.getVisibility() == View.VISIBLE) {
					backgroundeffects.setVisibility(View.GONE);
					Animation in = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.pull_out_to_right);
					backgroundeffects.setAnimation(in);
					in.start();
				}
				if (stickers.getVisibility() == View.VISIBLE) {
					stickers.setVisibility(View.GONE);
					Animation in = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.pull_out_to_right);
					stickers.setAnimation(in);
					in.start();
				}

			}

			
		
		}
		if (requestCode == GALLERY && resultCode == RESULT_OK) {

			// Turns the content URI into a file path through the MediaStore DATA column, because
			// decodeFile and ExifInterface take a path.
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String imgDecodableString = cursor.getString(columnIndex);
			cursor.close();

			File tempFile = new File(imgDecodableString);
			DisplayMetrics dm = this.getResources().getDisplayMetrics(); // create
																			// the
																			// display
																			// metrics
			int width = dm.widthPixels; // get device width
			// This first decode only tests whether the file can be read. The success branch below
			// decodes it again before rotating.
			bitmap = PhotoEditFunctions.decodeFile(tempFile, width);

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(imgDecodableString);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			int rotate = 0;

			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}

			if (bitmap != null) {
				bitmap = PhotoEditFunctions.decodeFile(tempFile, width);
				bitmap = PhotoEditFunctions.rotate(bitmap, rotate);
				photo.setImageBitmap(bitmap);
				originalColorBitmap = bitmap;
				int size = edit_panel.getHeight()/2;
				ScaledBitmap = cropScaledImage(bitmap);
				ScaledBitmap = Bitmap.createScaledBitmap(ScaledBitmap, size, size, true);
				
				buttonClicked = false;
				ScaledeffectBitmaps = null;

				if (edit_panel.getVisibility() == View.GONE) {
					framebuttonClicked = false;
					effectbuttonClicked = false;
					edit_panel.setVisibility(View.VISIBLE);
					inAnimation(edit_panel, R.anim.pul_in_from_left);
					if (backgroundeffects.getVisibility() == View.VISIBLE) {
						backgroundeffects.setVisibility(View.GONE);
						Animation in = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.pull_out_to_right);
						backgroundeffects.setAnimation(in);
						in.start();
					}
					if (stickers.getVisibility() == View.VISIBLE) {
						stickers.setVisibility(View.GONE);
						Animation in = AnimationUtils.loadAnimation(
								getApplicationContext(),
								R.anim.pull_out_to_right);
						stickers.setAnimation(in);
						in.start();
					}

				}
			}else{
				Toast.makeText(getApplicationContext(), "Image does not exist!",Toast.LENGTH_SHORT).show();
				Intent gallery_intent = new Intent();
				gallery_intent.setType("image/*");
				gallery_intent
						.setAction(Intent.ACTION_GET_CONTENT);
				gallery_intent
						.addCategory(Intent.CATEGORY_OPENABLE);
				this.startActivityForResult(gallery_intent, GALLERY);
			}
			
		}
	}

	/**
	 * Rebuilds the visible sticker row so packages added in StickersListActivity appear. It also
	 * clears buttonClicked, which handlers that started another activity left set.
	 */
	@Override
	protected void onResume() {
		if (stickers.getVisibility() == View.VISIBLE) {
			addPackageToStickers();
		}
		buttonClicked = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	/**
	 * Yes recycles the photo and clears the view, background and effect previews, but only when a
	 * photo exists. No and cancel just release the lock.
	 */
	public void deleteDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Location);
		dialog.setContentView(R.layout.dialog_delete);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				buttonClicked = false;
			}
		});

		ImageView yes = (ImageView) dialog.findViewById(R.id.yesBt);
		yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
					photo.setImageResource(android.R.color.transparent);
					dialog.dismiss();
					buttonClicked = false;
					background.setImageBitmap(null);
					ScaledeffectBitmaps = null;
					if (!frameOn)
						Zoom(0);
				}
			}
		});

		ImageView no = (ImageView) dialog.findViewById(R.id.noBt);
		no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				buttonClicked = false;
			}
		});

		dialog.show();
	}

	/**
	 * Yes finishes the activity. No and cancel release the lock the exit button set.
	 */
	public void quitDialog() {
		final Dialog dialog = new Dialog(this, R.style.Theme_Location);
		dialog.setContentView(R.layout.dialog_quit);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				buttonClicked = false;
			}
		});

		ImageView yes = (ImageView) dialog.findViewById(R.id.yesBt);
		yes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});

		ImageView no = (ImageView) dialog.findViewById(R.id.noBt);
		no.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				buttonClicked = false;
			}
		});

		dialog.show();
	}

	/**
	 * Shows the shared zoom note and dismisses it 200 ms later from a Timer thread. The timer
	 * cancels itself after its single run so its thread ends.
	 */
	public static void zoomDialog(int text) {
		TextView zoom_text = (TextView) zoomDialog.findViewById(R.id.zoom_text);
		zoom_text.setText(text);
		zoomDialog.show();
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				zoomDialog.dismiss(); // close the dialog when the timer fires
				t.cancel();
			}
		}, 200);
	}
	
	/**
	 * 1 shows the loading dialog and any other value dismisses it. Any exception from either call
	 * is swallowed.
	 */
	public static void LoadingDialog(int show){
		
		if(show == 1){
			try{
			Loadingdialog.show();
			} catch (Exception e) {}
		}else{
			try{
			Loadingdialog.dismiss();
			} catch (Exception e) {}
		}
			
	}

	/**
	 * Only loads and starts the animation; callers set the visibility themselves. outAnimation
	 * below does the same.
	 */
	public void inAnimation(LinearLayout layout, int animationId) {
		Animation in = AnimationUtils.loadAnimation(getApplicationContext(), animationId);
		layout.setAnimation(in);
		in.start();
	}

	public void outAnimation(LinearLayout layout, int animationId) {
		Animation in = AnimationUtils.loadAnimation(getApplicationContext(), animationId);
		layout.setAnimation(in);
		in.start();
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when external storage is not mounted. Otherwise it creates the empty file,
	 * ignoring any failure to do so.
	 */
	private File getTempFile() {
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// mounted SD-Card
			file = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE);
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		}
		return file;
	}

	/**
	 * EXTRA_OUTPUT makes the camera app write the full photo to the temp file rather than return a
	 * thumbnail in the result intent.
	 */
	private void takePic() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, this.getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, TAKE_PHOTO);
	}

	private void gallery() {
		Intent myIntent = new Intent(this, ImageCardListActivity.class);
		myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(myIntent);
	}

	/**
	 * 0 leaves zoom mode only when it is on, showing the off note. Any other value turns zoom on
	 * without a note, so onDoubleTap shows one itself.
	 */
	public static void Zoom(int onoff) {
		if (onoff == 0) {
			if (zoomImage != 0) {
				zoomImage = 0;
				zoomBt.setImageResource(R.drawable.zoom);
					zoomDialog(R.string.zoomOff);
			}
		} else {
			zoomImage = 1;
			zoomBt.setImageResource(R.drawable.zoom_down);
			
		}
	}

	/**
	 * Shows the toast only when it is not already on screen, so repeated taps do not queue copies.
	 */
	public void choosePhotoFirst() {
		if (choosePhotoToast == null
				|| choosePhotoToast.getView().getWindowVisibility() != View.VISIBLE) {
			choosePhotoToast.show();
		}
	}

	private void share() {
		if (bitmap != null) {
			new AsyncTasks.ShareImage(this).execute();
		} else {
			choosePhotoFirst();
		}
	}

	/**
	 * Sets buttonClicked before starting SaveImage so other actions wait; onResume also clears the
	 * flag.
	 */
	public void saveImage() {
		if (bitmap != null) {
			buttonClicked = true;
			new AsyncTasks.SaveImage(CameraActivity.this).execute();
		} else {
			choosePhotoFirst();
		}
	}

	/**
	 * Rebuilds the sticker row. Each content log row names a folder under stickers, and the folder
	 * is shown only if it is a directory with at least 9 files ending in .HK. Its tile shows
	 * preview.HK above the row's title.
	 */
	public void addPackageToStickers() {
		imageviews.clear();
		stickerLayout.removeAllViews();

		ArrayList<ContentLogInfo> content = dbHelper.getAllContentLog();

		Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Config.ARGB_8888;
		for (int i = 0; i < content.size(); i++) {
			final String folder = content.get(i).getPackageId();
			final String folderpath = Environment.getExternalStorageDirectory()
					+ File.separator + directory + File.separator + "stickers"
					+ File.separator + folder + File.separator;

			File rootDirectory = new File(
					Environment.getExternalStorageDirectory() + File.separator
							+ directory + File.separator + "stickers"
							+ File.separator);

			File folderDir = new File(rootDirectory, folder);

			int count = 0;
			File[] files = folderDir.listFiles();
			for (File file : files != null ? files : new File[0]) {
				String fileName = file.getName();
				if (fileName.endsWith(".HK")) {
					count++;
				}
			}
			if (folderDir.isDirectory() && count >= 9) {

				final ImageView iv = new ImageView(this);

				iv.setBackgroundResource(R.drawable.package_notselected);

				int px = (int) (edit_panel.getHeight() / 1.5); // two thirds of the
																// edit panel height

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						px, px);
				int padding_in_dp = 3; // 3 dps
				final float scale = getResources().getDisplayMetrics().density;
				// Converts 3 dp to pixels with rounding: density 2.0 gives 6.5, truncated to 6 px.
				int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
				iv.setLayoutParams(layoutParams);
				iv.setPadding(padding_in_px, padding_in_px, padding_in_px,
						padding_in_px);
				iv.setImageBitmap(BitmapFactory.decodeFile(
						folderpath + "preview.HK", options));

				imageviews.add(iv);

				CustomTextView tv = new CustomTextView(this);
				tv.setTextColor(Color.BLACK);
				tv.setText(content.get(i).getTitle());
				tv.setTextSize(12);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine(true);
				tv.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setGravity(Gravity.CENTER);
				ll.addView(iv);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				final float scalar = getResources().getDisplayMetrics().density;
				// Right margin of 10 dp: density 1.5 gives 15.5, truncated to 15 px.
				int padding = (int) (10.0f * scalar + 0.5f);
				lp.setMargins(0, 0, padding, 0);
				ll.setLayoutParams(lp);

				ll.addView(tv);
				// j is this tile's position in imageviews, not the database row index. If row 0's
				// folder is skipped, row 1 gets j = 0.
				final int j = imageviews.size() - 1;
				ll.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Locks the screen with the loading dialog and loads label_001 to
						// label_008 from the package folder. The callback for the last label,
						// index 7, releases the lock and hides the dialog.
						if (!buttonClicked)
                        {
                            LoadingDialog(1);
							buttonClicked = true;
							selecStickerPackage(iv);
							currentPackage = j;
							String[] label_name = { "label_001", "label_002",
									"label_003", "label_004", "label_005",
									"label_006", "label_007", "label_008" };
							final LinearLayout[] label = { label1,
									label2,
									label3,
									label4,
									label5,
									label6,
									label7,
									label8 };
							for (int i = 0; i < label_name.length; i++) {
								final int j = i;
								AsyncImageLoaderSdcard asyncImageLoader = new AsyncImageLoaderSdcard();
								asyncImageLoader.context = v.getContext();
								asyncImageLoader.loadDrawablefromSdcard(
										label_name[i], folder,
										new AsyncImageLoaderSdcard.ImageCallback() {
                                            @SuppressLint("NewApi")
											public void imageLoaded(
													Drawable imageDrawable,
													String imageUrl) {
                                                // On API 16 and below the label background is set
                                                // with the deprecated setter; newer versions use
                                                // setBackground.
                                                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                                    label[j].setBackgroundDrawable(imageDrawable);
                                                }else{
                                                    label[j].setBackground(imageDrawable);
                                                }
                                                    if(j == label.length- 1){
                                                        buttonClicked = false;
                                                        LoadingDialog(0);
                                                    }
                                            }
                                        }
                                );

							}
						}
					}
				});

				stickerLayout.addView(ll);
			}
		}
		// Re-highlights the stored package after the rebuild. currentPackage must be -1 or a
		// position inside the new imageviews.
		selecStickerPackageOnResume(currentPackage);
	}

	/**
	 * Clears the highlight on the default tile and on every package tile, then highlights iv. A
	 * null iv changes nothing.
	 */
	public void selecStickerPackage(ImageView iv) {
		if (iv != null) {
			defaultSticker.setBackgroundResource(R.drawable.package_notselected);
			for (int i = 0; i < imageviews.size(); i++) {
				imageviews.get(i).setBackgroundResource(
						R.drawable.package_notselected);
			}
			iv.setBackgroundResource(R.drawable.package_selected);
		}
	}

	/**
	 * The tiles were just rebuilt with the not-selected background, so only the default tile needs
	 * clearing before the chosen one is highlighted.
	 */
	public void selecStickerPackageOnResume(int packageIndex) {

		if (packageIndex == -1)
			defaultSticker.setBackgroundResource(R.drawable.package_selected);
		else {
			defaultSticker
					.setBackgroundResource(R.drawable.package_notselected);
			imageviews.get(packageIndex).setBackgroundResource(
					R.drawable.package_selected);
		}

	}

	/**
	 * Deletes each entry directly inside the shared folder, then the folder itself.
	 */
	public void deleteSharedFolder() {
		File sharedDir = new File(Environment.getExternalStorageDirectory()
				+ File.separator + directory + File.separator + "shared"
				+ File.separator);

		if (sharedDir.isDirectory()) {
			String[] children = sharedDir.list();
			for (int i = 0; i < children.length; i++) {
				new File(sharedDir, children[i]).delete();
			}
			sharedDir.delete();
		}
	}

	/**
	 * Crops a centered square whose side is the shorter edge. A 1080x720 photo gives x = 540 - 360
	 * = 180, y = 0, size 720. A 720x1280 photo gives x = 0, y = 640 - 360 = 280, size 720.
	 */
	public static Bitmap cropScaledImage (Bitmap srcBmp) {
		Bitmap dstBmp;
		
		if (srcBmp.getWidth() >= srcBmp.getHeight()){   		 
			  dstBmp = Bitmap.createBitmap(
			     srcBmp, 
			     srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
			     0,
			     srcBmp.getHeight(), 
			     srcBmp.getHeight()
			     );
		}else{		 
			dstBmp = Bitmap.createBitmap(
			     srcBmp,
			     0, 
			     srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
			     srcBmp.getWidth(),
			     srcBmp.getWidth() 
			     );
		}
		return dstBmp;
	}
	

	GestureDetector gestureDetector2;

	/**
	 * Handles double taps on the flipper. With a photo loaded, a double tap turns zoom on and
	 * shows the note.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// don't return false here or else none of the other
			// gestures will work
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (bitmap != null) {
				Zoom(1);
				zoomDialog(R.string.zoomOn);
			}
			return true;
		}

	}
	
	
}
