/*
 * Shows a screen of app listings grouped by category, with an optional banner ad, and opens a
 * listing in the store when its row is tapped. onCreate binds the views and attaches two spinner
 * listeners. Each listener stores its choice in the shared category or classLevel field and then
 * calls refreshApps. refreshApps reads both fields, fills and shows up to five rows through
 * setAppItem, then calls setClickHandlers so each row opens its own package through openApp. The
 * lifecycle overrides pass pause, resume and destroy on to the ad view whenever one was loaded.
 */
package com.soltevel.parenting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MoreApps extends Activity {

    /**
     * Stays null when Options.premium is set, because onCreate only looks the view up in the ad
     * branch; the lifecycle overrides test for null for that reason.
     */
    AdView adView = null;
    AdRequest adRequest;
    /**
     * In the premium case this whole area is set to GONE rather than INVISIBLE, so it takes up no
     * space in the layout.
     */
    private LinearLayout adContainer;
    /**
     * The five listing rows that refreshApps fills and shows. Each row is also the click target
     * whose listener setClickHandlers replaces on every refresh.
     */
    private LinearLayout appLayout1, appLayout2, appLayout3, appLayout4, appLayout5;
    private TextView appTitle1, appTitle2, appTitle3, appTitle4, appTitle5;
    private TextView appSubtitle1, appSubtitle2, appSubtitle3, appSubtitle4, appSubtitle5;
    private ImageView appIcon1, appIcon2, appIcon3, appIcon4, appIcon5;
    /**
     * categorySpinner picks the category and classSpinner picks the school class; classSpinner is
     * shown only while the category is School.
     */
    Spinner categorySpinner, classSpinner;

    /**
     * Shared between the spinner listeners, which write these fields, and refreshApps, which reads
     * them. classLevel "1" is what a School listing uses if the class spinner has not yet reported
     * a choice.
     */
    String category = "GK";
    String classLevel = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null
        // and the later setVisibility and setText calls fail.
        setContentView(R.layout.more_apps);

        // Setup UI elements
        appLayout1 = findViewById(R.id.lApp1);
        appLayout2 = findViewById(R.id.lApp2);
        appLayout3 = findViewById(R.id.lApp3);
        appLayout4 = findViewById(R.id.lApp4);
        appLayout5 = findViewById(R.id.lApp5);
        LinearLayout appLayout6 = findViewById(R.id.lApp6);
        LinearLayout appLayout7 = findViewById(R.id.lApp7);
        appTitle1 = findViewById(R.id.tApp1);
        appTitle2 = findViewById(R.id.tApp2);
        appTitle3 = findViewById(R.id.tApp3);
        appTitle4 = findViewById(R.id.tApp4);
        appTitle5 = findViewById(R.id.tApp5);
        TextView appTitle6 = findViewById(R.id.tApp6);
        TextView appTitle7 = findViewById(R.id.tApp7);
        appSubtitle1 = findViewById(R.id.stApp1);
        appSubtitle2 = findViewById(R.id.stApp2);
        appSubtitle3 = findViewById(R.id.stApp3);
        appSubtitle4 = findViewById(R.id.stApp4);
        appSubtitle5 = findViewById(R.id.stApp5);
        TextView appSubtitle6 = findViewById(R.id.stApp6);
        TextView appSubtitle7 = findViewById(R.id.stApp7);
        appIcon1 = findViewById(R.id.iApp1);
        appIcon2 = findViewById(R.id.iApp2);
        appIcon3 = findViewById(R.id.iApp3);
        appIcon4 = findViewById(R.id.iApp4);
        appIcon5 = findViewById(R.id.iApp5);
        ImageView appIcon6 = findViewById(R.id.iApp6);
        ImageView appIcon7 = findViewById(R.id.iApp7);

        categorySpinner = findViewById(R.id.sCategory);
        classSpinner = findViewById(R.id.sClass);

        // Hide the ad area when ads are removed, otherwise load an ad
        adContainer = findViewById(R.id.ll_advertising);
        // Options.premium is read only here, so changing it later does not add or remove the ad
        // until the activity is created again.
        if (Options.premium) {
            adContainer.setVisibility(View.GONE);
        }
        else {
            adView = findViewById(R.id.adView);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Registers the device whose id is stored in the test_device string resource, so that
            // device is served test ads.
            adRequestBuilder.addTestDevice(getResources().getString(R.string.test_device));
            adRequest = adRequestBuilder.build();
            // loadAd returns at once; the banner appears when the request completes.
            adView.loadAd(adRequest);
        }

        // Maps the position to a category: 0 is GK, 1 is School, 2 is Competition and 3 is eBook.
        // INVISIBLE keeps the class spinner's space in the layout, so the screen does not shift
        // when it is shown again.
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // GK, no class
                if (pos == 0) {
                    category = "GK";
                    classSpinner.setVisibility(View.INVISIBLE);
                }
                // School, show class
                if (pos == 1) {
                    category = "School";
                    classSpinner.setVisibility(View.VISIBLE);
                }
                // Competition, no class
                else if (pos == 2) {
                    category = "Competition";
                    classSpinner.setVisibility(View.INVISIBLE);
                }
                // eBook, no class
                else if (pos == 3) {
                    category = "eBook";
                    classSpinner.setVisibility(View.INVISIBLE);
                }

                // Runs after every selection. For example, pos 1 sets category to School and shows
                // the class spinner, and refreshApps then lists the apps for the current
                // classLevel. A position outside 0 to 3 leaves category as it was, so the previous
                // listing is simply redrawn.
                refreshApps();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Position p sets classLevel to the string of p + 1, so pos 3 gives "4"; a position above
        // 7 leaves classLevel unchanged. This listener also refreshes while classSpinner is
        // hidden, but refreshApps reads classLevel only when the category is School.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (pos == 0) {
                    classLevel = "1";
                }
                if (pos == 1) {
                    classLevel = "2";
                }
                if (pos == 2) {
                    classLevel = "3";
                }
                if (pos == 3) {
                    classLevel = "4";
                }
                if (pos == 4) {
                    classLevel = "5";
                }
                if (pos == 5) {
                    classLevel = "6";
                }
                if (pos == 6) {
                    classLevel = "7";
                }
                if (pos == 7) {
                    classLevel = "8";
                }
                refreshApps();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Rebuilds the listing from category and classLevel. It hides every row, lets the branch for
     * the category show the rows it fills and record one package name per row, and then rebinds
     * the click listeners. For example, School with classLevel "4" shows rows 1 to 4 with the
     * class 4 olympiad apps.
     */
    private void refreshApps() {
        // Hide all app entries by default
        String package1 = null, package2 = null, package3 = null, package4 = null, package5 = null;
        // Hiding all five rows first stops rows from the previous selection staying on screen when
        // the new selection fills fewer of them, for example when going from GK (five rows) to
        // eBook (three).
        appLayout1.setVisibility(View.INVISIBLE);
        appLayout2.setVisibility(View.INVISIBLE);
        appLayout3.setVisibility(View.INVISIBLE);
        appLayout4.setVisibility(View.INVISIBLE);
        appLayout5.setVisibility(View.INVISIBLE);
        // GK
        if (TextUtils.equals(category,"GK")) {
            appLayout1.setVisibility(View.VISIBLE);
            appLayout2.setVisibility(View.VISIBLE);
            appLayout3.setVisibility(View.VISIBLE);
            appLayout4.setVisibility(View.VISIBLE);
            appLayout5.setVisibility(View.VISIBLE);
            setAppItem(appTitle1, "Quantitative Aptitude Quiz", appSubtitle1, "Quantitative aptitude for Exams", appIcon1, R.drawable.mathsquiz);
            setAppItem(appTitle2, "Logical  IQ", appSubtitle2, "Logical & Reasoning quiz", appIcon2, R.drawable.logical_iq);
            setAppItem(appTitle3, "Logical  Analogy", appSubtitle3, "Logical quiz (Analogy) for exams", appIcon3, R.drawable.analogy);
            setAppItem(appTitle4, "India GK Quiz", appSubtitle4, "Ind.His, Geo, Science, GK & all", appIcon4, R.drawable.india_gk);
            setAppItem(appTitle5, "Computer Quiz", appSubtitle5, "Computer awareness quiz", appIcon5, R.drawable.logo_computer_awareness);
            package1 = "com.soltevel.mathsquiz";
            package2 = "com.soltevel.logical_reasoning";
            package3 = "com.soltevel.analogy";
            package4 = "com.soltevel.indiagk";
            package5 = "com.soltevel.computer_awareness";
        }

        // School
        else if (TextUtils.equals(category,"School")) {
            // Classes 1, 7 and 8 fill only the first row. Classes 2 to 6 set text for all five
            // rows but make only rows 1 to 4 visible.
            if (TextUtils.equals(classLevel,"1")) {
                appLayout1.setVisibility(View.VISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo1);
                package1 = "com.tabexam.imo1";
            }
            else if (TextUtils.equals(classLevel,"2")) {
                appLayout1.setVisibility(View.VISIBLE);
                appLayout2.setVisibility(View.VISIBLE);
                appLayout3.setVisibility(View.VISIBLE);
                appLayout4.setVisibility(View.VISIBLE);
                // The fifth row's text, icon and package are set below, but the row stays hidden
                // for these classes.
                appLayout5.setVisibility(View.INVISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo2);
                setAppItem(appTitle2, "IEO - International English Olympiad", appSubtitle2, "English", appIcon2, R.drawable.ieo2);
                setAppItem(appTitle3, "NSO - National Science Olympiad", appSubtitle3, "Science", appIcon3, R.drawable.nso2);
                setAppItem(appTitle4, "NCO - National Cyber Olympiad", appSubtitle4,"Computers & Maths", appIcon4, R.drawable.nco2);
                setAppItem(appTitle5, "Lumen Olympiad Quiz", appSubtitle5, "IMO, IEO, NSO, NCO", appIcon5, R.drawable.olympiad);
                package1 = "com.tabexam.imo2";
                package2 = "com.tabexam.ieo2";
                package3 = "com.tabexam.nso2";
                package4 = "com.tabexam.nco2";
                package5 = "com.tabexam.ncofree";
            }
            else if (TextUtils.equals(classLevel,"3")) {
                appLayout1.setVisibility(View.VISIBLE);
                appLayout2.setVisibility(View.VISIBLE);
                appLayout3.setVisibility(View.VISIBLE);
                appLayout4.setVisibility(View.VISIBLE);
                appLayout5.setVisibility(View.INVISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo3);
                setAppItem(appTitle2, "IEO - International English Olympiad", appSubtitle2, "English", appIcon2, R.drawable.ieo3);
                setAppItem(appTitle3, "NSO - National Science Olympiad", appSubtitle3, "Science", appIcon3, R.drawable.nso3);
                setAppItem(appTitle4, "NCO - National Cyber Olympiad", appSubtitle4,"Computers & Maths", appIcon4, R.drawable.nco3);
                setAppItem(appTitle5, "Lumen Olympiad Quiz", appSubtitle5, "IMO, IEO, NSO, NCO", appIcon5, R.drawable.olympiad);
                package1 = "com.tabexam.imo_new3";
                package2 = "com.tabexam.ieo3";
                package3 = "com.tabexam.nso3";
                package4 = "com.tabexam.nco3";
                package5 = "com.tabexam.ncofree";
            }
            else if (TextUtils.equals(classLevel,"4")) {
                appLayout1.setVisibility(View.VISIBLE);
                appLayout2.setVisibility(View.VISIBLE);
                appLayout3.setVisibility(View.VISIBLE);
                appLayout4.setVisibility(View.VISIBLE);
                appLayout5.setVisibility(View.INVISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo4);
                setAppItem(appTitle2, "IEO - International English Olympiad", appSubtitle2, "English", appIcon2, R.drawable.ieo4);
                setAppItem(appTitle3, "NSO - National Science Olympiad", appSubtitle3, "Science", appIcon3, R.drawable.nso4);
                setAppItem(appTitle4, "NCO - National Cyber Olympiad", appSubtitle4,"Computers & Maths", appIcon4, R.drawable.nco4);
                setAppItem(appTitle5, "Lumen Olympiad Quiz", appSubtitle5, "IMO, IEO, NSO, NCO", appIcon5, R.drawable.olympiad);
                package1 = "com.tabexam.imo4";
                package2 = "com.tabexam.ieo4";
                package3 = "com.tabexam.nso4";
                package4 = "com.tabexam.nco4";
                package5 = "com.tabexam.ncofree";
            }
            else if (TextUtils.equals(classLevel,"5")) {
                appLayout1.setVisibility(View.VISIBLE);
                appLayout2.setVisibility(View.VISIBLE);
                appLayout3.setVisibility(View.VISIBLE);
                appLayout4.setVisibility(View.VISIBLE);
                appLayout5.setVisibility(View.INVISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo5);
                setAppItem(appTitle2, "IEO - International English Olympiad", appSubtitle2, "English", appIcon2, R.drawable.ieo5);
                setAppItem(appTitle3, "NSO - National Science Olympiad", appSubtitle3, "Science", appIcon3, R.drawable.nso5);
                setAppItem(appTitle4, "NCO - National Cyber Olympiad", appSubtitle4,"Computers & Maths", appIcon4, R.drawable.nco5);
                setAppItem(appTitle5, "Lumen Olympiad Quiz", appSubtitle5, "IMO, IEO, NSO, NCO", appIcon5, R.drawable.olympiad);
                package1 = "com.tabexam.imo5";
                package2 = "com.tabexam.ieo5";
                package3 = "com.tabexam.nso5";
                package4 = "com.tabexam.nco5";
                package5 = "com.tabexam.ncofree";
            }
            else if (TextUtils.equals(classLevel,"6")) {
                appLayout1.setVisibility(View.VISIBLE);
                appLayout2.setVisibility(View.VISIBLE);
                appLayout3.setVisibility(View.VISIBLE);
                appLayout4.setVisibility(View.VISIBLE);
                appLayout5.setVisibility(View.INVISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo6);
                setAppItem(appTitle2, "IEO - International English Olympiad", appSubtitle2, "English", appIcon2, R.drawable.ieo6);
                setAppItem(appTitle3, "NSO - National Science Olympiad", appSubtitle3, "Science", appIcon3, R.drawable.nso6);
                setAppItem(appTitle4, "NCO - National Cyber Olympiad", appSubtitle4,"Computers & Maths", appIcon4, R.drawable.nco6);
                setAppItem(appTitle5, "Lumen Olympiad Quiz", appSubtitle5, "IMO, IEO, NSO, NCO", appIcon5, R.drawable.olympiad);
                package1 = "com.tabexam.imo6free";
                package2 = "com.tabexam.ieo6";
                package3 = "com.tabexam.nso6";
                package4 = "com.tabexam.nco6";
                package5 = "com.tabexam.ncofree";
            }
            else if (TextUtils.equals(classLevel,"7")) {
                appLayout1.setVisibility(View.VISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo7);
                package1 = "com.tabexam.imo7";
            }
            else if (TextUtils.equals(classLevel,"8")) {
                appLayout1.setVisibility(View.VISIBLE);
                setAppItem(appTitle1, "IMO - International Maths Olympiad", appSubtitle1, "Mathematics & Reasoning", appIcon1, R.drawable.imo8);
                package1 = "com.tabexam.imo8";
            }
            // Unknown class: leave the click handlers unchanged
            else {
                // All five rows stay hidden from the reset at the top of the method. This branch
                // is reached only when classLevel holds a value outside "1" to "8".
                return;
            }
        }

        // eBooks
        else if (TextUtils.equals(category,"eBook")) {
            // Fills three rows; rows 4 and 5 stay hidden and keep null package names.
            appLayout1.setVisibility(View.VISIBLE);
            appLayout2.setVisibility(View.VISIBLE);
            appLayout3.setVisibility(View.VISIBLE);
            appLayout4.setVisibility(View.INVISIBLE);
            appLayout5.setVisibility(View.INVISIBLE);
            setAppItem(appTitle1, "World History", appSubtitle1, "World History events", appIcon1, R.drawable.ebook_worldhistory);
            setAppItem(appTitle2, "Perfect Vastu", appSubtitle2, "Vastu for Home & Business", appIcon2, R.drawable.logo_vastu);
            setAppItem(appTitle3, "Beauty Tips", appSubtitle3, "Indian Natural Beauty Tips", appIcon3, R.drawable.logo_beauty);
            package1 = "com.soltevel.worldhistory";
            package2 = "com.soltevel.vastu";
            package3 = "com.soltevel.beauty_tips";
        }

        // Competitive Exams
        else {
            // This branch runs for any category that is not GK, School or eBook, which includes
            // Competition.
            appLayout1.setVisibility(View.VISIBLE);
            appLayout2.setVisibility(View.VISIBLE);
            appLayout3.setVisibility(View.VISIBLE);
            appLayout4.setVisibility(View.INVISIBLE);
            appLayout5.setVisibility(View.INVISIBLE);
            setAppItem(appTitle1, "UPSC Quiz", appSubtitle1, "IAS/UPSC Exam Preparation", appIcon1, R.drawable.upscquiz);
            setAppItem(appTitle2, "IBPS Bank Quiz", appSubtitle2, "Bank PO Exam, Maths", appIcon2, R.drawable.bankquiz);
            setAppItem(appTitle3, "Engineering Entrance", appSubtitle3, "Physics, Chem, Maths for Engg. entrance", appIcon3, R.drawable.logo_ee);
            package1 = "com.tabexam.upscfree";
            package2 = "com.soltevel.bankquiz";
            package3 = "com.soltevel.kcet";
        }
        // Reached by every path except the unknown-class return, so after a refresh the row
        // listeners match the packages of the rows just filled.
        setClickHandlers(package1, package2, package3, package4, package5);
    }

    /**
     * Fills one row with its two texts and its icon. The icon is applied as the view's background,
     * not its image source. It does not change visibility, so the caller must show the row itself.
     */
    public void setAppItem(TextView appTitle, String title, TextView appSubtitle, String subtitle, ImageView appIcon, int drawable) {
        appTitle.setText(title);
        appSubtitle.setText(subtitle);
        appIcon.setBackgroundResource(drawable);
    }

    /**
     * Tries the store app first with a market: URI for the package. If no activity can handle that
     * scheme, the ActivityNotFoundException is caught and the same listing is opened as a Play
     * Store web page instead.
     */
    public void openApp(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Replaces all five row listeners on each call. Each anonymous listener captures its package
     * from a final parameter, so a later refresh must call this method again for clicks to follow
     * the new listing.
     */
    public void setClickHandlers(final String package1, final String package2, final String package3, final String package4, final String package5) {
        appLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(package1);
            }
        });
        appLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(package2);
            }
        });
        appLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(package3);
            }
        });
        appLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(package4);
            }
        });
        appLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp(package5);
            }
        });
    }

    /**
     * The ad view is destroyed before super.onDestroy so it releases its resources while the
     * activity is still alive; adView is null in the premium case, so the null check skips it.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Pauses the ad before the activity itself pauses.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Resumes the ad only after super.onResume, in the reverse order to onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
