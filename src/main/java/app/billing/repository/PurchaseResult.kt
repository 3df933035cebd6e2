package app.billing.repository

/**
 * The outcome of a purchase, posted by [BillingRepository]: IDLE when a flow starts, OK when a
 * flow's purchase leaves a cached subscription, FAIL for every other response (a user cancel
 * included). Some observers branch on the ordinal (1 = OK, 2 = FAIL), so the order stays.
 */
enum class PurchaseResult { IDLE, OK, FAIL }
