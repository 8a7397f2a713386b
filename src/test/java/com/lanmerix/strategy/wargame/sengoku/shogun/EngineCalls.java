package com.lanmerix.strategy.wargame.sengoku.shogun;

import android.view.MotionEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: the calls that the engine stand-in (stubs/engine) logged to ENGINE_LOG since this
 * object was made, and touch events as the host makes them.
 */
public final class EngineCalls {
    private static final Path LOG = Paths.get(System.getenv("ENGINE_LOG"));
    private final long start;

    public EngineCalls() throws Exception {
        start = Files.exists(LOG) ? Files.size(LOG) : 0;
    }

    /** Waits up to five seconds for count calls, and returns all calls received. */
    public List<String> await(int count) throws Exception {
        List<String> calls = calls();
        for (int i = 0; i < 100 && calls.size() < count; i++) {
            Thread.sleep(50);
            calls = calls();
        }
        return calls;
    }

    private List<String> calls() throws Exception {
        byte[] log = Files.exists(LOG) ? Files.readAllBytes(LOG) : new byte[0];
        String text = new String(log, (int) start, log.length - (int) start, StandardCharsets.UTF_8);
        return text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n"));
    }

    /** A touch event: the action, then x and y of each finger. */
    public static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
