package support;

import com.games.apphelper.SNSGameHelper;
import com.games.snsutils.SNSConfigManager;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GameServer;

/** A test on a fresh process with the server stand-in running; startGame() runs the start chain. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected GameServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity game;
    protected SNSGameHelper helper;
    protected SNSConfigManager config;

    @Before
    public void startServer() throws Exception {
        TestGame.reset();
        server = GameServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The helper and config singletons are read only after the start chain, so they are the
     * instances the chain created; until startGame runs, these fields stay null.
     */
    protected AppActivity startGame() {
        controller = TestGame.start();
        game = controller.get();
        helper = SNSGameHelper.getHelper();
        config = SNSConfigManager.getConfigManager();
        return game;
    }
}
