/*
 * Writes the regular and super wallet balances into the activity's state.
 */
package com.solterix.user.ui.home

fun publishWalletBalances(activity: HomeActivity, balance: Double, superBalance: Double) {
    activity._walletBalance.value = balance
    activity._superWalletBalance.value = superBalance
}
