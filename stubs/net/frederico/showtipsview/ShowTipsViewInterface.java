/*
 * Stand-in for ShowTipsView's ShowTipsViewInterface (net.frederico.showtipsview), which no
 * registry here serves: told when the user closes a tip with its button.
 */
package net.frederico.showtipsview;

public interface ShowTipsViewInterface {

	void gotItClicked();
}
