package app.billing.repository

/**
 * The outcome of a purchase, posted by [BillingRepository]: IDLE when a flow starts, OK when a
 * flow's purchase leaves a cached subscription, FAIL for every other response (a user cancel
 * included).
 */
enum class PurchaseResult { IDLE, OK, FAIL }
