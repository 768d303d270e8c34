/*
 * Full-screen canvas that turns platform key callbacks into a ring-buffered event queue and
 * per-pass key bitmasks, then hands both to a GameMain engine. The key callbacks fill the queue
 * and the pressed, released and repeat masks. Each run of processEvents folds those masks into
 * keyState and drains the queue into engine.onKeyPress and onKeyRelease. initGame must run before
 * renderFrame draws anything, and the show and hide notifications pause and resume the game
 * through AppBase.instance. The static input fields are shared through the single instance the
 * constructor records.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 游戏主画布
 */
public final class GameView extends GameCanvas {
    // 单例实例引用
    private static GameView instance = null;

    private static String title = null;

    // 绘图包装对象
    private GraphicsWrapper screen;

    // 输入事件监听引擎
    GameCallbacks engine;

    // 输入事件队列大小
    private static final int MAX_INPUT_EVENTS = 16;

    // 输入事件队列（类型、键码、时间戳）
    private int eventTypes[] = new int[MAX_INPUT_EVENTS];  // 事件类型：1=按键按下, 2=按键释放
    private int eventKeys[] = new int[MAX_INPUT_EVENTS];   // 键码
    private long eventTimes[] = new long[MAX_INPUT_EVENTS]; // 时间戳（毫秒）
    /**
     * eventHead is the next slot to write and eventTail the next to read. They are equal only when
     * the queue is empty, so at most 15 events wait at once.
     */
    private int eventHead = 0;  // 队列头部索引
    private int eventTail = 0;  // 队列尾部索引

    // 当前按键状态（位掩码）
    private static int keyState;
    /**
     * Keys pressed since the last processEvents; processEvents clears it after merging it into
     * keyState.
     */
    private static int keyPressedMask;
    /**
     * Keys that reported a repeat since the last processEvents; cleared there without being
     * merged.
     */
    private static int keyRepeatMask;
    /**
     * Keys released since the last processEvents; processEvents keeps only the bits also pressed
     * in the same interval, so a quick tap still shows in keyState for one pass.
     */
    private static int keyReleasedMask;

    // 输入锁定计数，大于 0 时忽略按键
    private static int inputLock;

    private long lastEventTime = 0;

    // 图形上下文
    private Graphics graphics;

    // 运行引擎已初始化标志
    private boolean initialized = false;

    /**
     * 当前时间与 AppBase 记录的起始时间之差（毫秒）
     */
    public static long elapsedTime() {
        // Uses the same clock base as the timestamps that keyPressed and keyReleased queue.
        return System.currentTimeMillis() - AppBase.instance.startTime;
    }

    /**
     * 构造函数，全屏显示
     */
    GameView() {
        super(false);  // false = 不抑制系统按键事件
        setFullScreenMode(true);
        graphics = getGraphics();
        // The static resetInput reaches the queue through this reference, so a view must be built
        // before resetInput runs.
        instance = this;
    }

    /**
     * 处理游戏事件队列：更新按键状态并通知 engine
     */
    final void processEvents() {
        // Each pass counts the lock down by one, so a lock of n blocks the key callbacks for n
        // passes unless resetInput clears it first.
        if (inputLock > 0) {
            inputLock--;
        }

        // Releases are cleared before new presses are added, so a key pressed and released between
        // passes still ends up set. Example: pressed 0x10 and released 0x10 set bit 0x10 now;
        // keyReleasedMask stays 0x10 and clears that bit on the next pass.
        keyState = keyState & (~keyReleasedMask) | keyPressedMask;
        keyReleasedMask &= keyPressedMask;
        keyPressedMask = 0;
        keyRepeatMask = 0;

        // Drains oldest first from eventTail; only types 1 and 2 reach the engine, with the key
        // passed on as a mask.
        while (eventHead != eventTail) {
            int type = eventTypes[eventTail];
            // 类型 3、4 的值不做键码转换
            int key = (eventTypes[eventTail] == 3 || eventTypes[eventTail] == 4)
                    ? eventKeys[eventTail]
                    : keyToMask(eventKeys[eventTail]);
            long time = eventTimes[eventTail];
            eventTail++;
            if (eventTail == MAX_INPUT_EVENTS) {
                eventTail = 0;
            }
            if (type == 1) {
                engine.onKeyPress(key, time);
            }
            if (type == 2) {
                engine.onKeyRelease(key, time);
            }
        }
    }

    /**
     * 将键码转换为位掩码
     */
    private static int keyToMask(int keyCode) {
        if (keyCode == -1024) return 0x4000000;
        if (keyCode == -1024) return 0x8000000;
        if (keyCode == -1024) return 0x10000000;
        if (keyCode == -1024) return 0x20000000;
        if (keyCode == -1024) return 0x40000000;
        if (keyCode == -1024) return 0x80000000;
        // Each recognised key code maps to its own bit; unknown codes give 0 and set nothing in
        // the masks.
        if (keyCode == -1) return 0x01;
        if (keyCode == -2) return 0x02;
        if (keyCode == -3) return 0x04;
        if (keyCode == -4) return 0x08;
        if (keyCode == -5) return 0x10;
        if (keyCode == -6) return 0x20;
        if (keyCode == -8) return 0x800000;
        if (keyCode == -7) return 0x40;
        if (keyCode == -13) return 0x200000;
        if (keyCode == -14) return 0x400000;
        if (keyCode == -11) return 0x80000;
        // Digits take consecutive bits upward from 0x80. Example: '3' (51) gives 0x80 << 3 =
        // 0x400.
        if (keyCode >= 48 && keyCode <= 57) return 0x80 << keyCode - 48; //  数字
        if (keyCode == 42) return 0x20000;    //  *
        if (keyCode == 35) return 0x40000;    //  #
        return 0;
    }

    /**
     * 重置输入状态（清除所有按键）
     */
    public static void resetInput(int keyCode) {
        inputLock = 0;
        keyState = 0;
        keyPressedMask = 0;
        keyRepeatMask = 0;
        keyReleasedMask = 0;
        // Moving head onto tail drops every pending event without touching the arrays.
        instance.eventHead = instance.eventTail;
    }

    /**
     * 按键按下回调
     */
    protected final void keyPressed(int keyCode) {
        // While locked, presses are neither queued nor added to the masks.
        if (inputLock > 0) {
            return;
        }
        // The raw key code is queued; processEvents maps it to a mask when it dispatches the
        // event.
        queueEvent(1, keyCode, System.currentTimeMillis() - AppBase.instance.startTime);
        keyPressedMask |= keyToMask(keyCode);
    }

    /**
     * 按键释放回调
     */
    protected final void keyReleased(int keyCode) {
        if (inputLock > 0) {
            return;
        }
        keyReleasedMask |= keyToMask(keyCode);
        queueEvent(2, keyCode, System.currentTimeMillis() - AppBase.instance.startTime);
    }

    /**
     * 按键重复回调
     */
    protected final void keyRepeated(int keyCode) {
        if (inputLock > 0) {
            return;
        }
        // Repeats only set keyRepeatMask; no event is queued for them.
        keyRepeatMask |= keyToMask(keyCode);
    }

    /**
     * 将按键事件加入队列，队列满时丢弃最旧的事件
     */
    private void queueEvent(int type, int key, long timestamp) {
        // Writes at eventHead and advances it with wraparound. If head then meets tail, the tail
        // moves too and the oldest unread event is lost. Example: with 15 pending, a 16th write
        // leaves 15, minus the earliest.
        eventTypes[eventHead] = type;
        eventKeys[eventHead] = key;
        eventTimes[eventHead] = timestamp;
        eventHead++;
        if (eventHead == MAX_INPUT_EVENTS) {
            eventHead = 0;
        }
        if (eventHead == eventTail) {
            eventTail++;
            if (eventTail == MAX_INPUT_EVENTS) {
                eventTail = 0;
            }
        }
    }

    /**
     * 渲染一帧到缓冲区
     */
    protected final void renderFrame() {
        graphics = getGraphics();
        // Nothing is drawn until initGame has set both engine and screen.
        if (engine == null || screen == null) {
            return;
        }
        // A hidden canvas pauses the game, once, until showNotify resumes it.
        if (!isShown() && !AppBase.instance.paused) {
            AppBase.instance.pauseGame();
        }
        if (AppBase.instance.paused) {
            return;
        }
        // The wrapper is rebound to this frame's graphics and its clip reset to the whole canvas
        // before the engine draws.
        screen.setGraphics(graphics);
        screen.setClip(0, 0, getWidth(), getHeight());
        try {
            // ImageLoader is bound to the same wrapper before engine.render, so both draw onto
            // this frame.
            ImageLoader.bindGraphics(screen);
            engine.render(screen);
        } catch (Exception e) {
            // 跳过绘图错误
        }
    }

    /**
     * 初始化游戏引擎和绘图对象（只执行一次）
     */
    final void initGame() {
        // A second call keeps the existing engine and screen.
        if (initialized) {
            return;
        }
        // The engine is built and initialised before the screen wrapper; initialized is set last,
        // so if either step throws, the next call tries again.
        engine = new GameMain(this);
        engine.init();
        screen = ImageLoader.createGraphics();
        initialized = true;
    }

    /**
     * 隐藏通知（程序切换到后台时调用）
     */
    protected final void hideNotify() {
        // Cancels the worker thread's current job before pausing the game.
        WorkerThread.getInstance().cancelCurrent();
        AppBase.instance.pauseGame();
    }

    /**
     * 显示通知（程序切换回前台时调用）
     */
    protected final void showNotify() {
        // renderFrame draws again once AppBase.instance.paused is false.
        AppBase.instance.resumeGame();
    }
}
