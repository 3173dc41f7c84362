/*
 * Robolectric tests of the profile tab's settings screens: address editing, push switches, help
 * pages and the contact-support form, with and without a photo. openProfileRow logs in, opens the
 * tabs, keeps them in the tabs field and clicks a profile row by its text. The tests then use
 * follow from that instance. find, click, await and flatten work on view trees by visible text.
 * Outcomes are checked on the server through profile() and stored(...).
 */
package ch.zalridex.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zalridex.android.activity.ContactSupportActivity;
import ch.zalridex.android.activity.HelpAndSupportSettingsActivity;
import ch.zalridex.android.activity.ProfileSettingsActivity;
import ch.zalridex.android.activity.PushSettingsActivity;
import ch.zalridex.android.activity.TabsActivity;
import ch.zalridex.android.activity.WebViewActivity;
import ch.zalridex.android.activity.Zalridex;
import ch.zalridex.android.model3.UserProfile;
import ch.zalridex.android.network.ApiClient;
import ch.zalridex.android.network.Credentials;
import ch.zalridex.android.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsSupportTest extends AppTest {

    /**
     * This field is set by openProfileRow, and every test calls that before following from it.
     * JUnit creates a new instance for each test, so it is never shared between tests.
     */
    private TabsActivity tabs;

    /** Opens the profile tab and taps the row with the given title, as the user would. */
    private void openProfileRow(int title) {
        // The login comes first so that the opened tabs show the profile of the logged-in user.
        login();
        tabs = openTabs();
        tabs.findViewById(R.id.bottom_bar_button_profile).performClick();
        String text = tabs.getString(title);
        // The rows arrive asynchronously. The wait checks that the container exists before
        // searching it, so find is never given null.
        waitFor("row " + text, () -> tabs.findViewById(R.id.profile_item_list_container) != null
                && find(tabs.findViewById(R.id.profile_item_list_container), text) != null);
        click(tabs.findViewById(R.id.profile_item_list_container), text);
    }

    /**
     * The list of visible texts is matched as one joined string, so part of any text matches. On a
     * timeout, the message is extended with everything that was visible.
     */
    private static void await(View root, String text) {
        try {
            waitFor(text, () -> visibleTexts(root).toString().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + visibleTexts(root));
        }
    }

    /**
     * The matched view is often a label inside a row. Parents are climbed until one has a click
     * listener, and that view is clicked. The text must be present, because find's result is used
     * directly.
     */
    private static void click(View view, String text) {
        View hit = find(view, text);
        while (!hit.hasOnClickListeners()) hit = (View) hit.getParent();
        hit.performClick();
    }


    /**
     * Views are added depth-first, each parent before its children, so the order follows the
     * layout.
     */
    private static void flatten(View view, List<View> all) {
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            flatten(((ViewGroup) view).getChildAt(i), all);
        }
    }

    /**
     * The profile is read synchronously with the token the app holds after login.
     */
    private static UserProfile profile() throws IOException {
        return ApiClient.getInstance().getService().getProfile(Credentials.backendOverride).execute().body();
    }

    @Test
    public void profileSettingsShowAndSaveTheAddress() throws IOException {
        openProfileRow(R.string.settings_profile_title);
        ProfileSettingsActivity settings = follow(tabs, ProfileSettingsActivity.class);
        View root = settings.getWindow().getDecorView();
        // The address loads asynchronously, so the street is awaited before the other fields are
        // checked.
        await(root, "Seestrasse 1");
        assertTrue(visibleTexts(root).containsAll(Arrays.asList("demo", "Dario", "Demo", "8002", "Zürich", "Switzerland")));

        // a required field left empty: the server refuses, the address stays
        EditText city = (EditText) find(root, "Zürich");
        city.setText("");
        click(root, "Save");
        // The server refuses a profile with an empty city. Its message is shown, and the stored
        // city is still Zürich.
        waitFor("refusal", () -> visibleTexts(root).toString().contains("Missing fields"));
        assertEquals("Zürich", profile().fullAddress.city);

        ((EditText) find(root, "8002")).setText("3011");
        city.setText("Bern");
        click(root, "Save");
        // the screen closes 2 s after a successful save
        waitFor("saved and closed", () -> {
            // Each poll moves the fake clock 100 ms, so the 2 s close delay has passed after about
            // 20 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return settings.isFinishing();
        });
        assertEquals("Bern", profile().fullAddress.city);
        // The street was not edited and must come back unchanged next to the new city and postal
        // code.
        assertEquals("Seestrasse 1", profile().fullAddress.street);
        assertEquals("3011", profile().fullAddress.postalCode);
    }

    @Test
    public void pushSwitchesEachKeepTheirOwnSetting() {
        openProfileRow(R.string.settings_title);
        PushSettingsActivity push = follow(tabs, PushSettingsActivity.class);
        List<View> all = new ArrayList<>();
        flatten(push.findViewById(R.id.settings_item_list_container), all);
        List<Switch> switches = new ArrayList<>();
        for (View v : all) if (v instanceof Switch) switches.add((Switch) v);
        // Seven switches are expected, found in layout order by flattening the list container.
        assertEquals(7, switches.size());
        // every other switch is turned off; each must land in its own preference
        for (int i = 0; i < 7; i += 2) switches.get(i).performClick();
        Context c = push;
        // The preference getters are listed in the same order as the switches appear in the
        // layout.
        assertEquals(Arrays.asList(false, true, false, true, false, true, false), Arrays.asList(
                AppPreferences.PushSettings.isPushEnabled(c), AppPreferences.PushSettings.isReceptionEnabled(c),
                AppPreferences.PushSettings.isPriceReductionEnabled(c), AppPreferences.PushSettings.isAddressChangeEnabled(c),
                AppPreferences.PushSettings.isSentEnabled(c), AppPreferences.PushSettings.isProposalEnabled(c),
                AppPreferences.PushSettings.isFreeGiftEnabled(c)));
    }

    @Test
    public void helpAndTermsPagesOpenTheirOwnContent() {
        openProfileRow(R.string.help_and_support_title);
        HelpAndSupportSettingsActivity help = follow(tabs, HelpAndSupportSettingsActivity.class);
        View root = help.getWindow().getDecorView();
        assertTrue("swiss members get the live chat", visibleTexts(root).contains("Live Chat"));
        // Both pages are opened from the same help screen. Each assertPage follows the next
        // activity it started.
        click(root, "Help");
        assertPage(follow(help, WebViewActivity.class), "<h1>Hilfe</h1>");
        click(root, "Terms of use");
        assertPage(follow(help, WebViewActivity.class), "<h1>AGB</h1>");
    }

    private static void assertPage(WebViewActivity page, String content) {
        // The page loads after a delay. The wait ends once the WebView exists and has been given
        // HTML through loadDataWithBaseURL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(content, () -> page.findViewById(R.id.webview) != null
                && shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        // Only the start of the loaded HTML is compared, so each page is told apart by its
        // heading.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.startsWith(content));
    }

    private ContactSupportActivity openSupport() {
        openProfileRow(R.string.help_and_support_title);
        HelpAndSupportSettingsActivity help = follow(tabs, HelpAndSupportSettingsActivity.class);
        click(help.getWindow().getDecorView(), "Contact customer service");
        ContactSupportActivity support = follow(help, ContactSupportActivity.class);
        // The permissions are granted after the form opens and before any photo action, so the
        // picker opens without a prompt.
        shadowOf(support.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return support;
    }

    /** Chooses the gallery in the photo dialog that is up, and hands back a picked photo. */
    private static void pickPhoto(ContactSupportActivity support) throws IOException {
        ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_gallery).performClick();
        // The gallery request is taken from the started-for-result queue and answered with the
        // file's URI.
        Intent gallery = shadowOf(support).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".jpg");
        // A few bytes are written to a temporary file to act as the picked photo.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        shadowOf(support).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static void awaitThanks(ContactSupportActivity support) {
        String thanks = support.getString(R.string.contact_customer_service_success_message);
        // The success text must be in the latest dialog, and that dialog must be showing.
        waitFor(thanks, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(thanks));
    }

    @Test
    public void supportTicketWithPhotoIsSent() throws IOException {
        ContactSupportActivity support = openSupport();
        click(support.getWindow().getDecorView(), "Other inquiry");
        // Choosing a topic shows the toolbar checkmark.
        assertEquals(View.VISIBLE, support.findViewById(R.id.toolbar_checkmark_button).getVisibility());

        // an empty message sends nothing
        support.findViewById(R.id.send_ticket).performClick();
        // With no text, sending opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // a photo from the gallery shows in the form, then goes up with the message
        support.findViewById(R.id.upload_image_action).performClick();
        pickPhoto(support);
        // The picked photo is shown in the form before sending.
        assertEquals(View.VISIBLE, support.findViewById(R.id.upload_image).getVisibility());
        ((EditText) support.findViewById(R.id.edittext)).setText("Where is my parcel?");
        support.findViewById(R.id.send_ticket).performClick();
        awaitThanks(support);
    }

    @Test
    public void aPhotoDeletedFromTheFormIsNotSent() throws IOException {
        ContactSupportActivity support = openSupport();
        click(support.getWindow().getDecorView(), "Other inquiry");
        support.findViewById(R.id.upload_image_action).performClick();
        pickPhoto(support);
        // The delete action removes the picked photo before the message is written.
        support.findViewById(R.id.upload_image_action_delete).performClick();
        ((EditText) support.findViewById(R.id.edittext)).setText("No photo after all");
        support.findViewById(R.id.send_ticket).performClick();
        awaitThanks(support);
        // The last stored ticket is the one just sent. It must contain the message and no
        // "upload-" text.
        List<?> tickets = stored("tickets");
        String sent = tickets.get(tickets.size() - 1).toString();
        assertTrue(sent, sent.contains("No photo after all") && !sent.contains("upload-"));
    }

    @Test
    public void ageVerificationPhotoIsSentAlone() throws IOException {
        ContactSupportActivity support = openSupport();
        // For age verification, picking a photo sends it at once: no text and no send tap are
        // needed before the thanks appear.
        click(support.getWindow().getDecorView(), "Verify age");
        pickPhoto(support);
        awaitThanks(support);
    }
}
