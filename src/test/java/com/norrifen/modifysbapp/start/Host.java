package com.norrifen.modifysbapp.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norrifen.modifysbapp.AppDriver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Opens the app as Android would and lets a person drive it with typed commands, one a line:
 * <pre>
 * screen                        print the screen (activity, visible views with id names and texts)
 * tap ID|TEXT                   tap a view by its id name or its text
 * pick LIST-ID N                pick item N (from 0) of a list
 * scroll LIST-ID                swipe a list to its end (it loads more)
 * type ID|HINT TEXT             type text into a field
 * back                          the Back key
 * start ACTIVITY [KEY=VALUE...] start a declared activity with extras (VALUE as text; KEY:int=5, KEY:bool=true)
 * wait [MS]                     let the app run (1000 ms unless given)
 * shot FILE.png                 save a screenshot
 * package PKG [LABEL [VERSION]] install a package on the device (as another store would), with a launcher activity,
 *                               at this versionName (1.0 unless given); the screen pauses under the installer meanwhile
 * remove PKG                    remove a package (as the system does after its uninstall dialog, which pauses the screen)
 * file PATH [BYTES]             put a file on the device's shared storage (1024 bytes unless given)
 * image PATH                    put a picture on the device's shared storage (the media store lists it)
 * drag ID X Y X Y [X Y...]      drag a finger over a view through points (fractions of its width and height, 0 to 1)
 * push ACTIVITY CONTENT         start a screen as the push service does, with a push message of this content
 * choose PATH                   answer the pending picture pick with the picture put at PATH (as the gallery does)
 * js NAME.METHOD [ARG...]       a page's script calls METHOD of the app's JavaScript bridge NAME on the WebView
 *                               on screen (text arguments split at spaces; "a b" for one with spaces, "" for empty)
 * quit
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Host {

    @Test
    public void drive() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.cleanerFoldersAsOnADevice();
        driver.launch();
        report(driver);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print("> ");
        System.out.flush();
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit") || line.equals("exit")) {
                break;
            }
            try {
                run(driver, line);
            } catch (Throwable e) {
                System.out.println("error: " + e);
                e.printStackTrace(System.out);
            }
            report(driver);
            System.out.print("> ");
            System.out.flush();
        }
    }

    private static void run(AppDriver driver, String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String command = words[0];
        String arg = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (command) {
            case "":
                break;
            case "screen":
                System.out.print(driver.describe());
                break;
            case "tap":
                say(driver.tap((arg + " " + rest).trim()), "no such view: " + arg);
                break;
            case "pick":
                say(driver.pick(arg, Integer.parseInt(rest.trim())), "no such list or item");
                break;
            case "scroll":
                say(driver.scroll(arg), "no such list: " + arg);
                break;
            case "type":
                say(driver.type(arg, rest), "no such field: " + arg);
                break;
            case "back":
                driver.back();
                break;
            case "start":
                driver.start(intent(arg, rest));
                break;
            case "wait":
                driver.settle(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                break;
            case "shot":
                driver.screenshot(arg.isEmpty() ? "screen.png" : arg);
                System.out.println("saved " + (arg.isEmpty() ? "screen.png" : arg));
                break;
            case "package":
                String[] labelAndVersion = rest.trim().split("\\s+");
                driver.installPackage(arg, rest.isEmpty() ? arg : labelAndVersion[0], 4 << 20,
                        labelAndVersion.length > 1 ? labelAndVersion[1] : "1.0");
                break;
            case "remove":
                driver.removePackage(arg);
                break;
            case "file":
                System.out.println("put " + driver.putFile(arg, rest.isEmpty() ? 1024 : Integer.parseInt(rest.trim())));
                break;
            case "image":
                System.out.println("put " + driver.putImage(arg));
                break;
            case "js":
                int dot = arg.lastIndexOf('.');
                say(dot > 0 && driver.js(arg.substring(0, dot), arg.substring(dot + 1), arguments(rest)),
                        "no such bridge method on screen: " + arg);
                break;
            case "drag":
                say(drag(driver, arg, rest), "no such view: " + arg);
                break;
            case "push":
                MiPushMessage message = new MiPushMessage();
                message.setContent(rest);
                driver.start(intent(arg, "").putExtra("key_message", message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "choose":
                Uri picture = driver.pictureUri(arg);
                if (picture == null) {
                    System.out.println("no picture put at: " + arg);
                } else {
                    say(driver.answer(Activity.RESULT_OK, new Intent().setData(picture)), "no picture pick pending");
                }
                break;
            default:
                System.out.println("commands: screen, tap, pick, scroll, type, back, start, wait, shot, package, remove, file, image, drag, push, choose, js, quit");
        }
    }

    private static Intent intent(String activity, String extras) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String name = activity.startsWith(".") ? pkg + activity : activity.contains(".") ? activity : pkg + ".activity." + activity;
        Intent intent = new Intent().setComponent(new ComponentName(pkg, name));
        for (String pair : extras.trim().isEmpty() ? new String[0] : extras.trim().split("\\s+")) {
            int eq = pair.indexOf('=');
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /** Words split at spaces; a word in double quotes may hold spaces or be empty (""). */
    private static String[] arguments(String text) {
        java.util.List<String> words = new java.util.ArrayList<>();
        java.util.regex.Matcher word = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(text);
        while (word.find()) {
            words.add(word.group(1) != null ? word.group(1) : word.group(2));
        }
        return words.toArray(new String[0]);
    }

    /** Drags over the view through points given as fractions of its width and height. */
    private static boolean drag(AppDriver driver, String id, String points) {
        View view = driver.find(id);
        if (view == null) {
            return false;
        }
        String[] numbers = points.trim().split("\\s+");
        float[] xy = new float[numbers.length];
        for (int i = 0; i < xy.length; i++) {
            xy[i] = Float.parseFloat(numbers[i]) * (i % 2 == 0 ? view.getWidth() : view.getHeight());
        }
        return driver.drag(id, xy);
    }

    private static void say(boolean done, String otherwise) {
        if (!done) {
            System.out.println(otherwise);
        }
    }

    private static void report(AppDriver driver) {
        System.out.print(driver.takeLog());
        Activity current = driver.current();
        System.out.println("[" + (current == null ? "no activity" : current.getClass().getSimpleName()) + "]");
    }
}
