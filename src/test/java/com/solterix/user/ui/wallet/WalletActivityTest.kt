/*
 * Robolectric tests of the wallet recharge screen as u1, whose server balance starts at 500, as
 * the unpaid test asserts. open waits for the screen's first recharge label and then replaces the
 * amount field's text. Payment results come from PaymentGateway.decide, a shared global that one
 * test sets to succeed, and the @After hook resets it to fail so the next test starts unpaid.
 * balance() reads the server's user record directly rather than the screen.
 */
package com.solterix.user.ui.wallet

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.solterix.user.BackendRule
import com.solterix.user.waitForText
import com.solterix.user.waitUntilTrue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import payment.PaymentGateway

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class WalletActivityTest {
    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * The amount is passed as text and replaces whatever the field holds, so the button label
     * follows it: "500" gives Add ₹500.
     */
    private fun open(amount: String): ActivityScenario<WalletActivity> {
        backend.signIn("u1")
        val scenario = ActivityScenario.launch(WalletActivity::class.java)
        compose.waitForText("Recharge ₹200")
        compose.onNode(hasSetTextAction() and hasText("Amount (₹)")).performTextReplacement(amount)
        return scenario
    }

    private fun balance() = backend.server.users.getValue("u1")["walletBalance"].asDouble

    @After
    fun unpaid() {
        // decide outlives a single test, so after every test it is put back to the unpaid answer,
        // even in tests that never changed it.
        PaymentGateway.decide = { false }
    }

    @Test
    fun theBannerAppliesWelcome50WithHalfTheAmountAndASecondTapRemovesIt() {
        open("800")
        compose.onNodeWithText("ADD").performClick()
        // The bonus is half of the 800 entered, so the banner's coupon shows 400.
        compose.waitForText("✅ Applied: ₹400 Bonus")
        compose.onNodeWithText("+₹400").assertExists()
        compose.onNodeWithText("✓ APPLIED").performClick()
        // Waits until no node contains "Applied:" as a substring, meaning the coupon line is gone,
        // after which the bonus reads +₹0.
        compose.waitUntilTrue("removed") { compose.onAllNodes(hasText("Applied:", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("+₹0").assertExists()
    }

    @Test
    fun anUnpaidPaymentLeavesTheBalanceAsItWas() {
        open("500")
        compose.onNodeWithText("₹300").assertExists()
        compose.onNodeWithText("Add ₹500").performClick()
        compose.waitUntilTrue("toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Payment not completed") == true }
        // A delta of 0.0 demands an exact match, so an unpaid payment must not credit the server
        // at all.
        assertEquals(500.0, balance(), 0.0)
    }

    @Test
    fun aPaidPaymentCreditsTheServerAndTheHistoryShowsIt() {
        PaymentGateway.decide = { true }
        open("800")
        compose.onNodeWithText("ADD").performClick()
        compose.onNodeWithText("Add ₹800").performClick()
        // The history entry names the 800 paid and the 400 bonus separately, while its amount
        // shows their sum, 1200.
        compose.waitForText("Recharge ₹800 + ₹400 bonus")
        compose.onNodeWithText("+₹1200").assertExists()
        // 500 before, plus 800 paid, plus 400 bonus gives 1700 on the server, and then ₹1700.00 on
        // screen.
        assertEquals(1700.0, balance(), 0.0)
        compose.waitForText("₹1700.00")
    }

    @Test
    fun theCloseButtonFinishesTheActivity() {
        var activity: WalletActivity? = null
        open("100").onActivity { activity = it }
        compose.onNodeWithContentDescription("Close").performClick()
        // isFinishing is true once finish() has been called, even before the activity is
        // destroyed.
        assert(activity!!.isFinishing)
    }
}
