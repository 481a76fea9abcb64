/*
 * Holds one prize fixed at construction and pays it through SNSConfigManager only when button 0 of
 * its dialog is clicked. Other buttons do nothing. The items are paid first, then any positive
 * coin, leaf, exp and level amounts, and the action command runs last.
 */
package com.games.snsutils;

/**
 * Grants a notice or GM prize when its dialog's first button is clicked: coins, leaves, exp and
 * level as game resources 1 to 4, items as "giftID:num,...", then opens the action link.
 */
public class SNSPrizeDialogHandler implements SNSDialogListener {
	private final int coin;
	private final int leaf;
	private final int exp;
	private final String action;
	private final String items;
	private final int level;

	public SNSPrizeDialogHandler(int coin, int leaf, int exp, String action, String items, int level) {
		this.coin = coin;
		this.leaf = leaf;
		this.exp = exp;
		this.action = action;
		this.items = items;
		this.level = level;
	}

	@Override
	public void onButtonClick(int index) {
		// Only the first button pays; any other index leaves the prize unpaid.
		if (index != 0)
			return;
		SNSConfigManager cm = SNSConfigManager.getConfigManager();
		if (items != null && items.length() > 0) {
			// For "3:2,x,5:0" the entry "3:2" adds resource 3 twice, "x" has no colon and is
			// skipped, and "5:0" is dropped because its count is not positive.
			for (String item : items.split(",")) {
				String[] idAndNum = item.split(":");
				if (idAndNum.length != 2)
					continue;
				// A non-numeric id or count is logged and skips only that entry, so the rest of
				// the list is still paid.
				try {
					int giftID = Integer.parseInt(idAndNum[0].trim());
					int num = Integer.parseInt(idAndNum[1].trim());
					if (giftID > 0 && num > 0)
						cm.addGameResource(giftID, num);
				} catch (NumberFormatException e) {
					cm.logException(e);
				}
			}
		}
		if (coin > 0)
			cm.addGameResource(SNSConfigManager.RESOURCE_TYPE_COIN, coin);
		if (leaf > 0)
			cm.addGameResource(SNSConfigManager.RESOURCE_TYPE_LEAF, leaf);
		if (exp > 0)
			cm.addGameResource(SNSConfigManager.RESOURCE_TYPE_EXP, exp);
		if (level > 0)
			cm.addGameResource(SNSConfigManager.RESOURCE_TYPE_LEVEL, level);
		// An action of three characters or fewer is ignored rather than run.
		if (action != null && action.length() > 3)
			cm.runCommand(action);
	}
}
