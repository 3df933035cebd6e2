package motivation.daily.quotes.ui.main

// INTERIM: stands for src/main/java/motivation/daily/quotes/ui/main/MainActivity.kt (the target of
// the reminder notification) until the app-start issue joins it; this folder is deleted then.
class MainActivity : androidx.appcompat.app.AppCompatActivity()
