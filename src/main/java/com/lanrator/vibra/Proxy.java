package com.lanrator.vibra;

import android.os.Build;
import android.os.Vibrator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* 
 * Dynamic patterns for all types of vibration available in current API
 */
public class Proxy {
    
    enum Action {
        Vibra,
        Pattern,
        Off
    }
    
    /*
     * Runs vibrator calls on a single background thread.
     */
    static class VibraOnGUi implements Runnable
    {
    	long millis; 
        long[] pattern;
        int repeat;
        Action action;
        
        public VibraOnGUi SetMillis(long aMillis)
        {
            millis = aMillis;
            action = Action.Vibra;
            return this;
        }
        
        public VibraOnGUi SetPattern(long[] aPattern, int aRepeat)
        {
            pattern = aPattern;
            repeat = aRepeat;
            action = Action.Pattern;
            return this;
        }
        
        public VibraOnGUi SetMute()
        {
        	action = Action.Off;
        	return this;
        }
    	
    	@Override
    	public void run() {
    	    switch(action) {
    	    case Vibra:
    	        vibra.vibrate(millis);
    	        break;
    	    case Pattern:
    	        vibra.vibrate(pattern, repeat);
    	        break;
    	    case Off:
    	        vibra.cancel();
                break;
    	    }
    	}
    }
    
    /**
     * Null until SetVibra. Every public vibrate or stop call returns early while it is null.
     */
    static Vibrator vibra = null;

    public static void SetVibra(Vibrator aVibra) {
        // Stops the old vibrator before replacing it, so it does not keep running untracked.
        if(null != vibra) vibra.cancel();
        vibra = aVibra;
    }

    public static void vibrate(int millis) {
        if(null == vibra) return;
        
        threads.submit(new VibraOnGUi().SetMillis(millis));
    }
    
    // Cache of pattern arrays, indexed by length
    static long[][] patterns = new long[128][];
    
    static long[] getPattern(int size) {
        if(size >= 128)
            return new long[size];
        
        if(null == patterns[size]) {
            patterns[size] = new long[size];
        }
        
        return patterns[size];
    }
    
    static long[] getPattern(int aRepeatMillis, int onClick, int offClick, int delta) {
        // Sizing the pattern
        int size = aRepeatMillis / (onClick+offClick);
        size = size*2+delta;
        // Reuse a cached array of that size
        return getPattern(size);
    }
    
    static boolean repeating = false;
    static long prevPatternStartAt = -1;
    // Last played pattern; index 0 holds its initial timeout
    static long[] prevPattern = null;
    // Timeout field is [0] index
    static void fillTimeout(long[] aPattern, long timestamp) {
        // First of all, if the previous pattern is not repeating then there is no timer
        long repeatTimeout = 0;
        // If still repeating, the timeout waits out the rest of the previous pattern's current step
        if(repeating && prevPattern!=null && prevPattern.length > 2) {
            // Example with prev [200,100,50,...]: 330ms later, (330-200)%150=130≥100, so the
            // timeout is 130-100=30. 500ms later, 300%150=0<100, so the timeout is 0.
            long repeatDelta = timestamp - prevPatternStartAt;
            // Reads prevPattern[0..2]. One repeating click, [t,click], has no pause to wait out.
            if (repeatDelta <= prevPattern[0]) {
                // Employ the full initial timeout
                repeatTimeout = prevPattern[0] - repeatDelta;
            } else {
                // Part of the pattern near its end that will be realized
                repeatDelta = (repeatDelta - prevPattern[0]) % (prevPattern[1]+prevPattern[2]);
                if(repeatDelta < prevPattern[1]) {
                    // Note vibes must end immediately
                } else {
                    // The complete interval in the current repetition that needs to be realized
                    repeatTimeout = repeatDelta - prevPattern[1];
                }
            }
        }
        // Fill in the timeout
        aPattern[0] = repeatTimeout;
    }
    
    public static void vibrate(int millis, int click, int pause, boolean repeat) {
        if(null == vibra) return;
        
        long timestamp = System.currentTimeMillis();
        // Engaging the pattern cache
        // 2 extra slots: the leading timeout and the closing vibe. A repeat holds at least one pause.
        long[] pattern = getPattern(repeat ? Math.max(millis, click + pause) : millis, click, pause, 2);
        
        fillTimeout(pattern, timestamp);
        // Add up dictated values. [1] - vibe size etc.
        for(int i = 1; i < pattern.length-1; i += 2) {
            pattern[i] = click;
            pattern[i+1] = pause;
        }
        // Append 1 more item after terminal pause, because one-before-last item is pause per vibra
        pattern[pattern.length-1] = click;
        
        // Repeating from index 2, the first pause, skips the timeout. The closing click keeps
        // click and pause alternating across loops.
        threads.submit(new VibraOnGUi().SetPattern(pattern, repeat ? 2 : -1));
        
        prevPatternStartAt = timestamp;
        prevPattern = pattern;
        repeating = repeat;
    }
    
    /*
     * int[] pattern allows the repeatStart=-1 to specify non-repeating pattern
     * where _intervals_ are specified as millis (click, pause, click, pause, ...)
     */
    public static void vibratePattern(int repeatStart, int[] intervals) {
        if(null == vibra) return;
        
        // timestamp for retained patterns as this vibration did not start instantly
        long timestamp = System.currentTimeMillis();
        // An even count means the intervals end with a pause
        boolean endsWithPause = (intervals.length % 2)==0;
        // Define pattern size; normally must end in pause.
        int adjustPatternSize = endsWithPause && repeatStart>=0 ? 2 : 1;
        
        // Example: [100,50] repeating gives [t,100,50,100]. Non-repeating it gives [t,100,50].
        // [100,50,100] gives [t,100,50,100].
        long[] pattern = getPattern(intervals.length+adjustPatternSize);
        fillTimeout(pattern, timestamp);
        // Add up dictated values
        for(int i = 0; i < intervals.length; ++i) {
            // Start is 1 because of the timeout present at 0
            pattern[i+1] = intervals[i];
        }
        // Amend the pattern for correct timerepeating
        if(endsWithPause && repeatStart>=0) {
            // Copies intervals[repeatStart] to the end, so a loop from repeatStart+2 keeps
            // vibe/pause alternation. [t,100,50,100] from 2 plays 50,100,50,100…
            pattern[pattern.length-1] = pattern[repeatStart+1];
        }
        
        // +2: one for the timeout at 0, one because entry repeatStart is replayed from the end.
        // Odd intervals have no such copy, so a repeat of their closing click loops on that click.
        threads.submit(new VibraOnGUi().SetPattern(pattern, repeatStart>=0 ? Math.min(repeatStart+2, pattern.length-1) : -1));

        prevPatternStartAt = timestamp;
        prevPattern = pattern;
        repeating = repeatStart >= 0;
    }

    /**
     * A single thread keeps vibrations and stops in submission order.
     */
    static ExecutorService threads = Executors.newFixedThreadPool(1);
    public static void stopVibrate(){
        if(null == vibra) return;
        
        // To separate from repeaters
        prevPattern = null;
        repeating = false;
        
        threads.submit(new VibraOnGUi().SetMute());
    }

    // We know the current SDK supports or does not support vibra
    private final static int VIBRA_SIMPLE = 1; 
    private final static int VIBRA_PATTERN = 2; 
    /**
     * Returns 0 for no vibrator, VIBRA_SIMPLE for one-shot only, VIBRA_PATTERN for patterns.
     */
    public static int getVibraState()
    {
        int result = 0;
        
        // do/while(false) lets each failed check break straight to the return.
        do {
        	if(null == vibra) {
        		break;
        	}
        	// Supports simple and maybe infinite (stopVibrate)
        	if(!vibra.hasVibrator()) {
        		break;
        	}
        	result = VIBRA_SIMPLE;
        	// Patterns are reported from Lollipop on
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		result = VIBRA_PATTERN;
        	}

        } while(false);
        
        return result; 
    }
    
}
