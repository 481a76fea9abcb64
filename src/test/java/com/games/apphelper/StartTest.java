package com.games.apphelper;

import static org.junit.Assert.assertTrue;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GameServer;
import support.TestGame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        TestGame.reset();
        server = GameServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashStartsTheGameActivity() {
        AppActivity game = TestGame.start().get();
        assertTrue(AppActivity.appActivity == game);
    }
}
