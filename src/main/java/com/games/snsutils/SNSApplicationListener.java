/*
 * Hooks for loading config, save data and tasks, and starting activity and scene.
 */
package com.games.snsutils;

public interface SNSApplicationListener {
	public void loadConfigFiles();

	public void loadSaveData();
	
	public void loadTaskList();

	public void startMainActivity();

	public void startGameScene();
}
