/*
 * Hosts the app's bottom-navigation screens and runs start-up work: night mode, first-launch
 * prompts, a repeating update alarm, ad consent and in-app billing. onCreate builds the navigation
 * and then, in order, starts the maintenance check, creates the notification channel, schedules
 * the alarm, asks for consent, shows the prompts and connects billing. A single SharedPreferences
 * file and its one editor hold the shared state: language, disclaimer and maintenance flags,
 * cached price labels and the owned product. Billing callbacks fill the three SkuDetails fields
 * and the price labels, which showSubscriptionDialog later reads to start a purchase.
 */
package com.velvero.mangasuki;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.velvero.mangasuki.receivers.MyAlarmReceiver;
import com.velvero.mangasuki.services.CheckMangaUpdates;
import com.velvero.mangasuki.tools.AdManager;
import com.velvero.mangasuki.tools.ParseManga;
import com.velvero.mangasuki.ui.reader.MangaReader;
import com.velvero.mangasuki.views.dialogs.RateItDialogFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import timber.log.Timber;

/**
 * Registered as the billing client's purchases listener in initBilling, and also passed as the
 * callback for purchase queries, so new and already-owned purchases both reach onPurchasesUpdated.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Hidden while the details destination is shown and visible on every other destination,
     * through the listener added in onCreate.
     */
    BottomNavigationView navView;
    NavController navController;

    private AdManager adManager;

    private SharedPreferences sharedPreferences;
    /**
     * One editor shared by every method; each write is followed by commit or apply, so values
     * written here are read back from sharedPreferences.
     */
    private SharedPreferences.Editor myEdit;

    /**
     * Set to this in onCreate before initBilling runs, because the billing builder, toasts and the
     * subscription dialog use it.
     */
    private Context mContext;

    private BillingClient billingClient;
    private ConsentForm consentForm;
    /**
     * Assigned in getConsent; loadForm and its callbacks read it, so loadForm relies on getConsent
     * having run first.
     */
    private ConsentInformation consentInformation;

    private ConsentForm form;

    /**
     * Filled asynchronously by the product queries in initBilling and null until they answer; the
     * subscription dialog skips the purchase while the chosen entry is still null.
     */
    private SkuDetails lifetimeMembershipDetails;
    private SkuDetails monthlySubscriptionDetails;
    private SkuDetails yearlySubscriptionDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every preference key in this class lives in this one private file, whose name comes from
        // a string resource.
        sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myEdit = sharedPreferences.edit();

        // A null bundle means a fresh start rather than a recreation such as a rotation, so this
        // reset runs once per launch and not on each configuration change.
        if (savedInstanceState == null) {
            Timber.e("First launch");
            // Resets the stored "addShowedAt" value to 0 and commits it synchronously before the
            // removals below.
            myEdit.putLong("addShowedAt",0);
            myEdit.commit();

            // The cached price labels and the owned product type are dropped so they are rebuilt
            // by this launch's billing queries. Until those answer, showSubscriptionDialog finds
            // no labels and shows nothing.
            myEdit.remove(getString(R.string.lifetime_membership));
            myEdit.remove(getString(R.string.monthly_subscription));
            myEdit.remove(getString(R.string.yearly_subscription));
            myEdit.remove("subscriptionType");
            myEdit.apply();
        }

        // Setting 1, which is also the default when the key is absent, follows the system; 2
        // forces dark and 3 forces light. Any other value leaves the night mode unchanged.
        int darkMode = sharedPreferences.getInt("darkModeSetting", 1);
        switch (darkMode) {
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 3:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
        }

        // The result is posted back to the main thread, so it runs only after onCreate returns,
        // when navController below has been assigned.
        checkForMaintenance();

        navView = findViewById(R.id.nav_view);
        // These four destinations are top level, so the action bar shows no Up arrow on them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home,R.id.navigation_updates, R.id.navigation_dashboard, R.id.navigation_notifications)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        navView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
        NavigationUI.setupWithNavController(navView, navController);

        mContext = this;
        adManager = AdManager.getInstance();

        // Ads start here only when consent was settled before; otherwise getConsent's callbacks
        // start them once it is.
        int consentStatus = UserMessagingPlatform.getConsentInformation(this).getConsentStatus();
        boolean consentSettled = consentStatus == ConsentInformation.ConsentStatus.OBTAINED
                || consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED;
        if (consentSettled) {
            AdManager.createAd(mContext);
            AdManager.createRewardedAd(mContext);
        }

        // Hides the bottom bar on the details screen, which showDetails opens, so that screen
        // fills the window; any other destination shows the bar again.
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                if (destination.getId() == R.id.mangaDetails)
                    navView.setVisibility(View.GONE);
                else
                    navView.setVisibility(View.VISIBLE);
            }
        });


        createNotificationChannel();
        scheduleAlarm();
        // Runs on every launch. Its success callback may call initAdmob again, even when the
        // settled check below has already called it.
        getConsent();
        if (consentSettled)
            initAdmob();

        // Only shown while the key is absent; showLanguageDialog writes a default at once, so the
        // dialog appears at most on the first launch, even if it is dismissed.
        if (!sharedPreferences.contains("chapters_lang"))
            showLanguageDialog();

        // Shown on each launch until the user taps Agree.
        if (!sharedPreferences.getBoolean("disclaimerOk", false))
            showDisclaimer();

        // Connecting here fills the price labels and SkuDetails that the subscription dialog
        // needs.
        initBilling();
        RateItDialogFragment.show(this, sharedPreferences);
    }

    public void scheduleAlarm() {
        // The current time is the first trigger, so the alarm fires right away and then repeats.
        Calendar calendar = Calendar.getInstance();

        // The request code and the intent must stay the same on each launch so that the
        // PendingIntent matches and the new alarm replaces the one set before instead of adding
        // another.
        Intent intent = new Intent(this, MyAlarmReceiver.class);
        intent.putExtra("myAction", "notify");

        PendingIntent pendingIntent;

        // From Android 12 a PendingIntent must declare whether it is mutable; the older branch
        // uses FLAG_UPDATE_CURRENT instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getBroadcast(this, MyAlarmReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getBroadcast(this, MyAlarmReceiver.REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmMgr = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);

        // The interval is read from an integer resource in milliseconds. An inexact repeat lets
        // the system batch the wake-ups, so the delivery times drift.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), getResources().getInteger(R.integer.alarm_interval), pendingIntent);

        Timber.e("Alarm is set:");
    }

    public void showLanguageDialog() {
        // The current choice decides which entry is preselected. The default "gb" is then stored
        // at once, so the key exists even if the dialog is closed without a choice.
        String lang = sharedPreferences.getString("chapters_lang", "gb");
        myEdit.putString("chapters_lang", "gb");
        myEdit.commit();

        int selectedLang = ParseManga.langToIndex(lang);

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder
                .setTitle("Select your reading language")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setSingleChoiceItems(ParseManga.languages, selectedLang, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Timber.e("Selected lang:" + ParseManga.indexToLang(i));

                        myEdit.putString("chapters_lang", ParseManga.indexToLang(i));
                        myEdit.commit();

                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    public void checkForNewVersion () {
        // The page fetch runs on a worker thread because Android does not allow network access on
        // the main thread; the comparison and the dialog run back on the UI thread.
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String newVersion = "";

                        try {
                            // The store page for this package is fetched with a 30 second timeout;
                            // any failure is logged and leaves newVersion empty.
                            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                                    .timeout(30000)
                                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                                    .referrer("http://www.google.com")
                                    .get();

                            // Matches a digit, a dot, a digit, one letter from a to e and a "v";
                            // for example, "1.4bv" in the page text.
                            String valuePattern = "\\d\\.\\d[abcde]v";
                            Pattern pattern = Pattern.compile(valuePattern);

                            Matcher matcher = pattern.matcher(doc.toString());

                            // Only the first match is kept, because the loop breaks after one
                            // find.
                            while (matcher.find()) {
                                newVersion = matcher.group();

                                break;
                            }
                        } catch (Exception e) {
                            Timber.e("Current version error:" + e.toString());
                        }

                        // A final copy is needed so the UI-thread runnable can capture the value.
                        String finalNewVersion = newVersion;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Timber.e("Checking for version");

                                try {
                                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    String version = pInfo.versionName;

                                    // An empty result means the fetch failed or nothing matched,
                                    // so no prompt is shown. Otherwise any difference from the
                                    // installed versionName shows the prompt; for example, "1.4bv"
                                    // against an installed "1.3av" shows it.
                                    if (finalNewVersion.length() > 0 && !finalNewVersion.equals(version)) {
                                        Timber.e("Current version:" + version);
                                        Timber.e("New version:" + finalNewVersion);

                                        showNewVersionMessage();
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                Timber.e("Current version:" + getPackageName());
                            }
                        });
                    }
                }
        );

        thread.start();
    }

    public void checkForMaintenance () {
        // The flag is created as false on the first run, so the check below runs until a result of
        // false turns it into true.
        if (!sharedPreferences.contains("overrideReviewMode")) {
            myEdit.putBoolean("overrideReviewMode", false);
            myEdit.commit();
        }

        // Once the flag is true, the check is skipped on every later launch.
        if (sharedPreferences.getBoolean("overrideReviewMode", false))
            return;

        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // ParseManga.reviewMode is called off the main thread, and only its
                        // boolean result is passed back.
                        boolean reviewModeEnabled = ParseManga.reviewMode();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A result for a screen that is gone is dropped.
                                if (isFinishing() || isDestroyed())
                                    return;
                                // True shows the maintenance dialog and leaves the flag false, so
                                // the check and the dialog come back on the next launch.
                                if (reviewModeEnabled) {
                                    showServerIssuesMessage();

                                    Timber.e("Review Mode:" + reviewModeEnabled);
                                } else {
                                    Timber.e("Disable Review Mode");

                                    Timber.e("Review Mode:" + reviewModeEnabled);
                                    // A false result turns the check off for good by storing true.
                                    myEdit.putBoolean("overrideReviewMode", true);
                                    myEdit.commit();

                                    // Going to the dashboard and then to home puts a new home
                                    // destination on screen once the check has passed.
                                    navController.navigate(R.id.navigation_dashboard);
                                    navController.navigate(R.id.navigation_home);
                                }
                            }
                        });
                    }
                }
        );

        thread.start();
    }

    /**
     * Opens the details destination with the link under the argument key "url"; the destination
     * listener then hides the bottom bar.
     */
    public void showDetails (String mangaUrl) {
        Timber.e("Show Details");

        Bundle args = new Bundle();
        args.putString("url", mangaUrl);
        navController.navigate(R.id.mangaDetails, args);
    }

    /**
     * The chapter opens in a separate reader activity, not in the nav graph, and its link is
     * passed as the "url" extra.
     */
    public void showChapter(String chapterUrl) {
        Intent intent = new Intent(this, MangaReader.class);
        intent.putExtra("url", chapterUrl);
        this.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Timber.e("ID:" + item.getItemId());
        // android.R.id.home is the Up arrow that setupActionBarWithNavController adds on screens
        // that are not top level; it is handled here as a Back press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel id is the one CheckMangaUpdates uses. On a repeat launch the call finds
            // the channel already exists, so running it on each onCreate is harmless.
            NotificationChannel channel = new NotificationChannel(CheckMangaUpdates.CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void loadForm() {
        // Loads a consent form. Must be called on the main thread.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm loadedForm) {
                        // The loaded form is only shown while consent is still required; in any
                        // other status it is kept and not shown.
                        consentForm = loadedForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            loadedForm.show(MainActivity.this, new ConsentForm.OnConsentFormDismissedListener() {
                                @Override
                                public void onConsentFormDismissed(@Nullable FormError formError) {
                                    // Handle dismissal by reloading form.
                                    // Requirement has been met, load ads from Google AdMob using their SDK.
                                    if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED)
                                        initAdmob();

                                    loadForm();
                                }
                            });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }

    public void getConsent(){
        Timber.e("Getting consent");

        // The request marks the user as not under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable())
                            loadForm();
                        else
                            initAdmob();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });
    }

    @Override
    protected void onResume() {
        // Owned products are queried again each time the screen returns, for example after a
        // purchase made outside the app. Until the billing connection is ready, results that are
        // not OK are dropped in onPurchasesUpdated.
        super.onResume();

        queryPurchases();
    }

    public void initBilling(){
        Timber.e("Getting billing info");

        // Purchase results go to this activity through setListener. The library requires
        // enablePendingPurchases; pending purchases are then skipped in handlePurchase until their
        // state is PURCHASED.
        billingClient = BillingClient
                .newBuilder(mContext)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        BillingClientStateListener stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // All queries wait for a successful setup; on any other code only the failure is
                // logged, and the labels and details stay empty for this launch.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    queryPurchases();

                    // Only one one-time product is requested, so this list holds that product at
                    // most.
                    List<String> testList = new ArrayList<>();
                    testList.add("lifetime_membership");

                    Timber.e("Have got billing info");
                    SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    skuDetailsParamsBuilder.setSkusList(testList).setType(BillingClient.SkuType.INAPP);
                    billingClient.querySkuDetailsAsync(
                            skuDetailsParamsBuilder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    Timber.e("Respone:" + skuDetailsList.size());
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        Timber.e("Respone item:");

                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        String title = skuDetails.getTitle();

                                        lifetimeMembershipDetails = skuDetails;

                                        // The label is stored under the product's resource key;
                                        // for example, a price of "$9.99" is stored as "Lifetime
                                        // Membership ($9.99)".
                                        if (sku.equals(getString(R.string.lifetime_membership))) {
                                            myEdit.putString(getString(R.string.lifetime_membership), "Lifetime Membership (" + price + ")");
                                            myEdit.commit();
                                        }

                                        Timber.e("Name:" + title);
                                        Timber.e("Price:" + price);
                                    }
                                }
                            }
                    );

                    // Subscriptions are a separate product type and need their own query.
                    List<String> skuList = new ArrayList<>();
                    skuList.add("monthly");
                    skuList.add("yearly");

                    SkuDetailsParams.Builder subsSkuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
                    subsSkuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    billingClient.querySkuDetailsAsync(
                            subsSkuDetailsParamsBuilder.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                    Timber.e("Respone:" + skuDetailsList.size());
                                    for (SkuDetails skuDetails : skuDetailsList) {
                                        Timber.e("Respone item:");

                                        String sku = skuDetails.getSku();
                                        String price = skuDetails.getPrice();
                                        String title = skuDetails.getTitle();

                                        // Each subscription fills its own field and label, for
                                        // example "Monthly Subscription ($1.99)". The order in
                                        // which the two answers arrive does not matter.
                                        if (sku.equals(getString(R.string.monthly_subscription))) {
                                            monthlySubscriptionDetails = skuDetails;
                                            myEdit.putString(getString(R.string.monthly_subscription), "Monthly Subscription (" + price + ")");
                                            myEdit.commit();
                                        }

                                        if (sku.equals(getString(R.string.yearly_subscription))) {
                                            yearlySubscriptionDetails = skuDetails;
                                            myEdit.putString(getString(R.string.yearly_subscription), "Yearly Subscription (" + price + ")");
                                            myEdit.commit();
                                        }

                                        Timber.e("Name:" + title);
                                        Timber.e("Price:" + price);
                                    }
                                }
                            }
                    );
                } else {
                    Timber.e("Failed to retrieve the billing info:" + billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        };

        billingClient.startConnection(stateListener);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Results that are not OK, or a null list, are ignored; this covers a cancelled purchase
        // and queries made before the client is ready.
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    public void handlePurchase(Purchase purchase) {
        // Only completed purchases are handled; pending ones wait until a later update or query
        // reports them as PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A new purchase is acknowledged first and only thanked with a toast. Its type is not
            // stored until a later query, such as the one in onResume, returns it as acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        // A toast is shown for each matching product once the acknowledge call
                        // answers, whatever its result code.
                        for (String sku : purchase.getSkus()) {
                            if (sku.equals(getString(R.string.lifetime_membership)))
                                Toast.makeText(mContext, "Thank you for purchasing the lifetime subscription.", Toast.LENGTH_LONG).show();

                            if (sku.equals(getString(R.string.monthly_subscription)))
                                Toast.makeText(mContext, "Thank you for the monthly subscription.", Toast.LENGTH_LONG).show();

                            if (sku.equals(getString(R.string.yearly_subscription)))
                                Toast.makeText(mContext, "Thank you for the yearly subscription.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Already acknowledged purchases record the owned product; if one purchase lists
                // more than one product, the last match is stored.
                for (String sku : purchase.getSkus()) {
                    if (sku.equals(getString(R.string.lifetime_membership))) {
                        myEdit.putString("subscriptionType", getString(R.string.lifetime_membership));
                        myEdit.commit();
                    }

                    if (sku.equals(getString(R.string.monthly_subscription))) {
                        myEdit.putString("subscriptionType", getString(R.string.monthly_subscription));
                        myEdit.commit();
                    }

                    if (sku.equals(getString(R.string.yearly_subscription))) {
                        myEdit.putString("subscriptionType", getString(R.string.yearly_subscription));
                        myEdit.commit();
                    }
                }
            }
        }

    }

    public void queryPurchases() {
        // Guarded because onResume can run before initBilling has created the client. Both product
        // types are checked, and each result goes through the same handler as new purchases.
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onPurchasesUpdated);
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this::onPurchasesUpdated);
        }
    }

    public void initAdmob() {
        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public void showDisclaimer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.disclaimer_message)
                .setTitle(R.string.disclaimer_title);

        // Agreeing stores the flag so the disclaimer is not shown again.
        builder.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                myEdit.putBoolean("disclaimerOk", true);
                myEdit.commit();
            }
        });

        // Disagreeing closes this activity. Closing the dialog any other way leaves the flag
        // false, so it shows again on the next launch.
        builder.setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showNewVersionMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("There is a new version available.")
                .setTitle("Update available");

        builder.setPositiveButton("Go to store", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The store link comes from a string resource and is opened with a view intent,
                // which the system routes to an app that can handle it.
                String uri = getString(R.string.app_url);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });

        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showServerIssuesMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.maintenance_message)
                .setTitle(R.string.maintenance_title);

        // The button has no action of its own; the dialog closes when it is tapped, and it comes
        // back on each launch while the check reports true.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void getUpdates() {
        // The check runs as queued work in CheckMangaUpdates, and the "background" extra is set to
        // 0 for this manual request.
        Intent intent = new Intent(this, CheckMangaUpdates.class);
        intent.putExtra("background", 0);

        CheckMangaUpdates.enqueueWork(this, intent);
        Toast.makeText(this, "Checking for updates...", Toast.LENGTH_SHORT).show();
    }

    public void showSubscriptionDialog() {
        List<String> subscriptionsList = new ArrayList<>();

        // The options are offered only when all three price labels are cached; if any one is
        // missing, the list stays empty and no dialog is shown.
        if ((sharedPreferences.contains(getString(R.string.lifetime_membership)) &&
            sharedPreferences.contains(getString(R.string.monthly_subscription)) &&
            sharedPreferences.contains(getString(R.string.yearly_subscription)))) {
            // The list order must match the switch below: 0 is lifetime, 1 is monthly and 2 is
            // yearly.
            subscriptionsList.add(sharedPreferences.getString(getString(R.string.lifetime_membership), ""));
            subscriptionsList.add(sharedPreferences.getString(getString(R.string.monthly_subscription), ""));
            subscriptionsList.add(sharedPreferences.getString(getString(R.string.yearly_subscription), ""));
        }

        if (subscriptionsList.size() > 0) {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext);
            alertDialog.setTitle("Subscription Options");
            alertDialog
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setItems(subscriptionsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SkuDetails skuDetails = null;

                            switch (which) {
                                case 0:
                                    skuDetails = lifetimeMembershipDetails;
                                    break;
                                case 1:
                                    skuDetails = monthlySubscriptionDetails;
                                    break;
                                case 2:
                                    skuDetails = yearlySubscriptionDetails;
                                    break;
                            }

                            // The details can still be null while a label exists, for example
                            // before this launch's queries answer; the tap then does nothing.
                            if (skuDetails != null) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build();

                                // Opens the store purchase screen; the result arrives later in
                                // onPurchasesUpdated.
                                BillingResult billingResult = billingClient.launchBillingFlow(MainActivity.this, flowParams);
                                int responseCode = billingResult.getResponseCode();
                            }
                        }
                    }).show();
        }
    }
}
