/*
 * Drives a home-screen picture widget. The provider binds a widget's viewFlipper to WidgetService
 * through a remote adapter and starts or stops UpdateService as widgets appear and vanish.
 * UpdateService registers a receiver for its own actions and for screen on and off. Screen events
 * cancel or restart its AlarmScheduler, and the notification action reschedules it and redraws the
 * widgets through updateWidgets, which applies PrefsStore settings and then shows either one
 * filtered picture in rotation or the flipper. The receiver and updateWidgets share the fields
 * widgetManager, widgetComponent, widgetIds and remoteViews.
 */
package com.mibemex;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.mibemex.slideshow.AlarmScheduler;
import com.mibemex.slideshow.AlbumPictures;
import com.mibemex.slideshow.BitmapLoader;
import com.mibemex.slideshow.ImageFilters;
import com.mibemex.slideshow.PrefsStore;
import com.mibemex.slideshow.WidgetConstants;
import com.mibemex.widget.WidgetService;

import java.util.ArrayList;

public class FrameWidgetProvider extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Only the last id in the array is bound here, while UpdateService's packageName branch
		// loops over all stored ids.
		int appWidgetId =  appWidgetIds[appWidgetIds.length-1];
		String effect = PrefsStore.getInstance(context).getString("effect","fade");

		// The layout is picked by name from providerName and the effect preference (default fade),
		// so each effect needs its own layout resource.
		RemoteViews remoteViews= new RemoteViews(context.getPackageName(), context.getResources().getIdentifier(WidgetConstants.providerName+"_"+effect, "layout", context.getPackageName()));
		Intent svcIntent = new Intent(context, WidgetService.class);
		svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// Turning the intent into its own data URI keeps intents that differ only in the widget id
		// extra from comparing equal, since Intent.filterEquals ignores extras.
		svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
		remoteViews.setRemoteAdapter(R.id.viewFlipper, svcIntent);
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		Intent intent=new Intent(context, UpdateService.class);
		// Starting a service that is already running only delivers another onStartCommand, so
		// repeated updates keep one UpdateService.
		context.startService(intent);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
	
	@Override
	public void onEnabled(Context context) {
		Intent intent=new Intent(context, UpdateService.class);
		context.startService(intent);
	}

	@Override
	public void onDisabled(Context context) {
		// Called when the last widget is removed. Stopping the service runs onDestroy, which
		// unregisters the receiver.
		Intent intent=new Intent(context, UpdateService.class);
		context.stopService(intent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	

	
	/**
	 * Servis koji reprezentuje UpdateService
	 * */
	public static final class UpdateService extends Service {
		
		
		/**
		 * Promenljive koje su potrebne servisu
		 * currentBitmap je trenutna slika,
		 * rotationCounter je brojac koji govori koja slika u nizu slika je trenutna
		 * */
		Bitmap currentBitmap;
		/**
		 * Static, so the rotation position is shared by UpdateService instances in the process and
		 * survives the service being recreated while the process lives.
		 */
		static int rotationCounter=0;
		
		int currentIndex;
		public ArrayList<String> pictures;
		int filterId=0;
		/**
		 * Imena akcija koje su nam neophodne
		 * */
		public static String packageName =UpdateService.class.getPackage().getName();
		public static String notificationAction = "com.mibemex.opaliNotifikaciju";
		
		/**
		 * Dodajemo sve akcije koje je servis slusao
		 * */
		
		static final IntentFilter actionFilter = new IntentFilter();
		static {
			// Screen on and off broadcasts reach only receivers registered at run time, which is
			// why onCreate registers this filter with registerReceiver.
			actionFilter.addAction(packageName);
			actionFilter.addAction(notificationAction);
			actionFilter.addAction(Intent.ACTION_SCREEN_ON);
			actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
		}

		AlarmScheduler scheduler;
		/**
		 * Prijemnik koji obradjuje akcije iz actionFilter-a
		 * */
		public final BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equalsIgnoreCase(notificationAction)){
					scheduler.cancel();
					scheduler.schedule();
			
					// updateWidgets returns false when animation is on or an exception was caught.
					// This branch then switches to the flipper, using the remoteViews and
					// widgetIds that updateWidgets has just stored, and advances it with showNext.
					if (!updateWidgets(context)){
						Log.i("","IDE PREKO ADAPTERA");
						remoteViews.setInt(R.id.viewFlipper, "setVisibility", View.VISIBLE);
						remoteViews.setInt(R.id.noAnimationContainer, "setVisibility", View.GONE);
						remoteViews.showNext(R.id.viewFlipper);
						for (int appWidgetId:widgetIds){
							widgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
							// notifyAppWidgetViewDataChanged makes the flipper's
							// RemoteViewsFactory reload its data, so a changed picture selection
							// reaches the widget.
							widgetManager.notifyAppWidgetViewDataChanged(widgetManager.getAppWidgetIds(widgetComponent), R.id.viewFlipper);
							widgetManager.updateAppWidget(appWidgetId, remoteViews);
						}
					}
					
					
				} else if (intent.getAction().equalsIgnoreCase(packageName) ){
					try{
						String effect = PrefsStore.getInstance(context).getString("effect","fade");
						
						if (widgetIds==null){
							if (widgetManager==null){
								widgetManager= AppWidgetManager.getInstance(context);
							}
							if (widgetComponent==null){
								widgetComponent = new ComponentName(context,FrameWidgetProvider.class);
							}
							widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
						}

						Intent svcIntent = new Intent(context, WidgetService.class);
					
						remoteViews = new RemoteViews(context.getPackageName(), context.getResources().getIdentifier(WidgetConstants.providerName+"_"+effect, "layout", context.getPackageName()));
						// One intent is reused: each pass overwrites the widget id extra and
						// derives a new data URI before binding that widget's flipper.
						for (int appWidgetId:widgetIds){
							svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
							svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
							remoteViews.setRemoteAdapter(R.id.viewFlipper,svcIntent);
							widgetManager.updateAppWidget(appWidgetId, remoteViews);
						}

						updateWidgets(context);

					} catch (Exception e){e.printStackTrace();}
				} else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)){
					Log.i("SCREEN_OFF","Stopirao sam timer");
					scheduler.cancel();
				} else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_ON)){
					scheduler.schedule();
					Log.i("SCREEN_ON","Startovao sam timer");
				}
			}
		};
		
		Intent clickIntent;
		RemoteViews remoteViews;
		int[] widgetIds;
		AppWidgetManager widgetManager;
		ComponentName widgetComponent;
		
		public void loadFilterId(Context context){
			filterId=PrefsStore.getInstance(context).getInt("filterid", 0);
		}
		
		public void loadPictures(){
			if (pictures==null){
				pictures= new ArrayList<String>();
			}
			pictures.clear();
			// When picoralbum is true (the default), the stored selectedpicture list replaces the
			// cleared one. When false, the list is filled from the albums.
			if (PrefsStore.getInstance(this).getBoolean("picoralbum", true)){
				pictures=PrefsStore.getInstance(this).getStringList("selectedpicture");
			} else {
				ArrayList<String> albums=PrefsStore.getInstance(this).getStringList("selectedalbums");
				// samo prvi izabrani album
				for (int i=0;i<albums.size();i++){
					String album=albums.get(i);
					pictures.addAll(AlbumPictures.getPictures(this,album));			
					break;
				}	
			}
		}
		public boolean updateWidgets(Context context){
			if (widgetManager==null){
				widgetManager= AppWidgetManager.getInstance(UpdateService.this);
			}
			if (widgetComponent==null){
				widgetComponent = new ComponentName(UpdateService.this,FrameWidgetProvider.class);
			}
			widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
			
			if (widgetManager.getAppWidgetIds(widgetComponent).length==0){
				// stopSelf only requests the stop. The method still runs to the end and, with no
				// ids, updates nothing.
				stopSelf();
			}
			String effect = PrefsStore.getInstance(context).getString("effect","fade");
			boolean returnValue=true;
			remoteViews= new RemoteViews(context.getPackageName(), context.getResources().getIdentifier(WidgetConstants.providerName+"_"+effect, "layout", context.getPackageName()));
			
			/*
			 * Promenljive sa postavkama
			 * */
			try{
				// bgchorres decides what bgch holds. When false it is a drawable id, and -1 leaves
				// the background alone. When true or absent it is a colour string (default
				// #FFFFFF), and Color.parseColor throws on a malformed one, sending control to the
				// catch below.
				if (!PrefsStore.getInstance(context).getBoolean("bgchorres", true)){
					int backgroundres=PrefsStore.getInstance(context).getInt("bgch", -1);
					if (backgroundres!=-1){
						remoteViews.setInt(R.id.rootlayout, "setBackgroundResource",backgroundres);
					}	
				} else {
					int backgroundColor=Color.parseColor(PrefsStore.getInstance(context).getString("bgch", "#FFFFFF"));
					remoteViews.setInt(R.id.rootlayout, "setBackgroundColor",backgroundColor);
				}
				boolean fullScreenOn = PrefsStore.getInstance(context).getBoolean("pictureFullScr", true);
				
				// With pictureFullScr on, the glass is shown only when the
				// glass_visible_at_fullscreen string equals YES in any case, and otherwise keeps
				// its layout visibility. With it off, the glass is invisible but still takes
				// space.
				if (fullScreenOn){
					if (this.getString(R.string.glass_visible_at_fullscreen).equalsIgnoreCase("YES")){
						remoteViews.setInt(R.id.glass, "setVisibility",View.VISIBLE);
					}
				} else {
					remoteViews.setInt(R.id.glass, "setVisibility",View.INVISIBLE);
				}
				
			
				
				int frame=PrefsStore.getInstance(context).getInt("frameres", 0);
				
				// Only a stored positive frame id gets here. The no_frame drawable's id clears the
				// frame image, and any other positive id is shown, while 0 leaves the layout's
				// frame.
				if (frame>0){
					int resId=PrefsStore.getInstance(context).getInt("frameres",getBaseContext().getResources().getIdentifier("frame1", "drawable", getBaseContext().getPackageName()));
					if (getResources().getIdentifier("no_frame", "drawable", getPackageName())==resId){
						remoteViews.setImageViewResource(R.id.framePreview,0);
					} else if (resId>0) {
						remoteViews.setImageViewResource(R.id.framePreview, PrefsStore.getInstance(context).getInt("frameres",0));
					}
				}
				
				
				clickIntent= new Intent(getApplicationContext(), MainActivity.class);
				clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service. Request
				// code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
				// each update.
				clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
				
				PendingIntent pi=PendingIntent.getActivity(getApplicationContext(), 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				remoteViews.setOnClickPendingIntent(R.id.imageFirst, pi);
				remoteViews.setOnClickPendingIntent(R.id.imageFullScreen, pi);
				remoteViews.setOnClickPendingIntent(R.id.framePreview, pi);
				loadPictures();

				
				// An empty list shows infoTextView, and the rotation below then loads nothing.
				if (pictures.size()==0){
					remoteViews.setInt(R.id.infoTextView, "setVisibility",View.VISIBLE);	
				} else {
					remoteViews.setInt(R.id.infoTextView, "setVisibility",View.GONE);	
				}
				boolean animationOn=PrefsStore.getInstance(context).getBoolean("animationOnOff", true);
				if (!animationOn){
					// Round robin over the pictures. With 3 pictures, counters 0, 1 and 2 give
					// indexes 0, 1 and 2. After that the counter reaches 3, and 3 % 3 == 0 resets
					// it to 0. With no pictures nothing is loaded, and the info text shows.
					if (pictures.size() > 0) {
						currentIndex = rotationCounter++ % pictures.size();
						if (rotationCounter % pictures.size() == 0)
							rotationCounter = 0;
						
						loadFilterId(context);
						loadCurrentBitmap();
					}
					
					// The still image replaces the flipper. With no pictures, currentBitmap still
					// holds what the previous update loaded, possibly null.
					remoteViews.setInt(R.id.viewFlipper, "setVisibility", View.GONE);
					remoteViews.setInt(R.id.noAnimationContainer, "setVisibility", View.VISIBLE);
					
					// With pictureFullScr off the picture goes into imageFullScreen, and with it
					// on into imageFirst. The other view is hidden.
					if (!fullScreenOn){
						remoteViews.setInt(R.id.imageFullScreen, "setVisibility", View.VISIBLE);
						remoteViews.setInt(R.id.imageFirst, "setVisibility", View.GONE);
						remoteViews.setImageViewBitmap(R.id.imageFullScreen, currentBitmap);
					} else {
						remoteViews.setInt(R.id.imageFirst, "setVisibility", View.VISIBLE);
						remoteViews.setInt(R.id.imageFullScreen, "setVisibility", View.GONE);
						remoteViews.setImageViewBitmap(R.id.imageFirst, currentBitmap);
					}
					
					for (int appWidgetId:widgetIds){
						widgetManager.updateAppWidget(appWidgetId, remoteViews);
					}
				} else {
					// false tells the receiver's notification branch to show and advance the
					// flipper, whose pictures come from WidgetService rather than from this
					// method.
					returnValue=false;
					for (int appWidgetId:widgetIds){
						widgetManager.updateAppWidget(appWidgetId, remoteViews);
					}
				}
				
			} catch (Exception e){e.printStackTrace();Toast.makeText(UpdateService.this, "ERROR", Toast.LENGTH_SHORT).show();returnValue=false;}
			
			// The catch also sets false, so after a failure the notification branch falls back to
			// the flipper path.
			return returnValue;
		}
		
		
		
		/**
		 * Requires pictures to be non-empty and currentIndex within it, which updateWidgets
		 * ensures before calling.
		 */
		public void loadCurrentBitmap() {
			if (currentBitmap != null) {
				currentBitmap.recycle();
				currentBitmap = null;
			}
			currentBitmap = BitmapLoader.loadBitmap(pictures.get(currentIndex), 250, 250);
			if (currentBitmap != null) {
				// Ids 1 to 17 each pick a filter whose returned bitmap replaces the decoded one,
				// while 0 and any other id leave it unfiltered. Filters 7 to 11 take their colour
				// from string resources.
				if (filterId>0){
					switch (filterId) {
						
					case 1:
						currentBitmap = ImageFilters.applyGrayscale(currentBitmap);
				        break;
					case 2:
						currentBitmap = ImageFilters.applyInvert(currentBitmap );
				        break;
					case 3:
						currentBitmap = ImageFilters.applyEmboss(currentBitmap );
				        break;
					case 4:
						currentBitmap = ImageFilters.applyColorScale(currentBitmap, 0.5,0.5,0.5);
				        break;
					case 5:
						currentBitmap = ImageFilters.applyGamma(currentBitmap,  0.6,0.6,0.6);
				        break;
					case 6:
						currentBitmap = ImageFilters.applyPosterize(currentBitmap, 5);
				        break;
					case 7:
						currentBitmap = ImageFilters.applyShading(currentBitmap, Color.parseColor(getString(R.string.shading_filter_1)));
				        break;
					case 8:
						currentBitmap = ImageFilters.applyShading(currentBitmap, Color.parseColor(getString(R.string.shading_filter_2)));
				        break;
					case 9:
						currentBitmap = ImageFilters.applyShading(currentBitmap, Color.parseColor(getString(R.string.shading_filter_3)));
				        break;
					case 10:
						currentBitmap = ImageFilters.applyShading(currentBitmap, Color.parseColor(getString(R.string.shading_filter_4)));
				        break;
					case 11:
						currentBitmap = ImageFilters.applyShading(currentBitmap, Color.parseColor(getString(R.string.shading_filter_5)));
				        break;
					case 12:
						currentBitmap = ImageFilters.applyModeFilter(currentBitmap, 2,0.5f);
				        break;
					case 13:
						currentBitmap = ImageFilters.applyBrightness(currentBitmap, 50);
				        break;
					case 14:
						currentBitmap = ImageFilters.applyModeFilter(currentBitmap, 3,6.7f);
				        break;
					case 15:
				        currentBitmap = ImageFilters.applyColorBalance(currentBitmap, 1, 100.0,80.0,200.0);
				        break;
					case 16:
				        currentBitmap = ImageFilters.applyEngrave(currentBitmap);
				        break;
					case 17:
						currentBitmap = ImageFilters.applyBlur(currentBitmap);
				        break;
				    }
				}
			}
		}
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.i("SERVIS","startovan je novi servis");
			return super.onStartCommand(intent, flags, startId);
		}
		
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			Log.i("SERVIS", "kreiran je novi servis");
			super.onCreate();
			// The receiver is registered here and removed in onDestroy. Scheduling starts as soon
			// as the service is created, whether or not the screen is on.
			registerReceiver(receiver, actionFilter);
			scheduler = new AlarmScheduler(UpdateService.this);
			scheduler.schedule();
		}

		@Override
		public void onDestroy() {
			// Must match the registration in onCreate, because a receiver still registered when
			// the service is destroyed is reported as leaked.
			unregisterReceiver(receiver);
			super.onDestroy();
		}

	}
}
