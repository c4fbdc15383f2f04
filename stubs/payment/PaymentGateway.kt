// Stand-in for the payment service that adding money needs, which can't be had here (billing is not
// rebuilt). It answers every payment as not paid; only a test may replace `decide` to answer paid.
package payment

object PaymentGateway {
    /** The answer for one payment of amount rupees: true when paid. */
    var decide: (amount: Int) -> Boolean = { false }

    /** Asks for a payment; answers a payment id when paid, null when not. */
    fun pay(userId: String, amount: Int): String? =
        if (decide(amount)) "pay_${userId}_${System.nanoTime()}" else null
}
