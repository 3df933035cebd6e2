/*
 * Loads quote themes and quote groups from the local Room database on a background coroutine,
 * publishes them through LiveData, restores the saved theme with its background drawable, and
 * picks the first pager section to show. initData runs once from init. It posts the theme list, a
 * shuffled list of image-backed themes and the groups, then hands the chosen theme to
 * applyQuoteThemeImpl. applyQuoteTheme later reads the posted themes and randomThemes values, so
 * it relies on initData having delivered them.
 */
package motivation.daily.quotes.ui.quote

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.config.AppPrefs
import app.quotes.repo.QuotesRepository
import app.data.dao.QuoteGroupDao
import app.data.dao.QuoteGroupQueryTask
import app.data.dao.ThemeDaoImpl
import app.data.dao.ThemeSelectCallable
import app.quote.observer.PagerSection
import app.ui.ext.loadThemeDrawable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteGroupEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities
import java.util.concurrent.TimeUnit

class QuoteViewModel(application: Application, private val quotesRepository: QuotesRepository) :
    AndroidViewModel(application) {

    private val mutableNavigation = MutableLiveData<PagerSection>()
    val navigation: LiveData<PagerSection> = mutableNavigation

    private val mutableThemes = MutableLiveData<List<QuoteThemeEntities>>()
    val themes: LiveData<List<QuoteThemeEntities>> = mutableThemes

    private val mutableRandomThemes = MutableLiveData<List<QuoteThemeEntities>>()
    val randomThemes: LiveData<List<QuoteThemeEntities>> = mutableRandomThemes

    private val mutableGroups = MutableLiveData<List<QuoteGroupEntities>>()
    val groups: LiveData<List<QuoteGroupEntities>> = mutableGroups

    private val mutableSelectedTheme = MutableLiveData<QuoteThemeEntities>()
    val selectedTheme: LiveData<QuoteThemeEntities> = mutableSelectedTheme

    private val mutableCategorySelected = MutableLiveData<Boolean>(false)
    val categorySelected: LiveData<Boolean> = mutableCategorySelected

    val mutableInitialLoading = MutableLiveData<Boolean>(true)
    val initialLoading: LiveData<Boolean> = mutableInitialLoading

    init {
        initData()
    }

    /**
     * The flag is posted from an IO coroutine, so observers receive it asynchronously rather than
     * before this call returns.
     */
    fun applyQuoteCategory(show: Boolean = true) {
        viewModelScope.launch(Dispatchers.IO) {
            mutableCategorySelected.postValue(show)
        }
    }

    /**
     * A null theme means applying the default. If both lists have arrived, the theme at index 1 is
     * applied when more than two themes exist; otherwise null is passed and nothing changes. If
     * either list is still missing, the saved id is cleared instead.
     */
    fun applyQuoteTheme(theme: QuoteThemeEntities?) {
        if (theme == null) {
            // The two literals differ, so isLoveFix is always true and fixThemeId is always 1.
            val isLoveFix = "play" != "love"
            val fixThemeId = if (isLoveFix) 1 else 0
            val localTheme = themes.value
            val fixTheme = randomThemes.value
            if (localTheme != null && fixTheme != null) {
                applyQuoteThemeImpl(fixTheme, if (localTheme.size > 2) localTheme[fixThemeId] else null)
            } else {
                AppPrefs.setString("quote_theme_id", null)
            }
        } else {
            // The !! requires initData to have already delivered randomThemes.
            applyQuoteThemeImpl(randomThemes.value!!, theme)
        }
    }

    /**
     * Saves the id, resolves the background name to a drawable off the main thread, stores it on
     * the theme object and posts it. A null theme leaves the preference and selectedTheme
     * untouched.
     */
    private fun applyQuoteThemeImpl(fixTheme: List<QuoteThemeEntities>, theme: QuoteThemeEntities?) {
        viewModelScope.launch(Dispatchers.IO) {
            if (theme == null) return@launch
            AppPrefs.setString("quote_theme_id", theme.id)
            // A random theme borrows the background of the first entry of the shuffled list
            val fixBg = if (theme.isRandomTheme) {
                // A random theme therefore needs fixTheme to be non-empty.
                fixTheme[0].bgName
            } else {
                theme.bgName
            }
            val drawable = getApplication<Application>().loadThemeDrawable(fixBg)
            theme.bgDrawable = drawable
            mutableSelectedTheme.postValue(theme)
        }
    }

    /**
     * Each step runs on the IO dispatcher in a fixed order: themes, image-theme list, groups,
     * restored theme, then navigation. The locally computed list is passed on because a
     * just-posted LiveData value may not be readable yet.
     */
    fun initData() {
        viewModelScope.launch(Dispatchers.IO) {
            val themeDao = LocalDb.getDatabase(getApplication()).getQuoteThemeDao() as ThemeDaoImpl
            val themeQuery = RoomSQLiteQuery.acquire(
                "SELECT `quote_theme_entities`.`id` AS `id`, `quote_theme_entities`.`bg` AS `bg`, `quote_theme_entities`.`font` AS `font`, `quote_theme_entities`.`content_size` AS `content_size`, `quote_theme_entities`.`author_size` AS `author_size`, `quote_theme_entities`.`content_alignment` AS `content_alignment`, `quote_theme_entities`.`content_line_spacing` AS `content_line_spacing`, `quote_theme_entities`.`author_alignment` AS `author_alignment`, `quote_theme_entities`.`hSpace` AS `hSpace`, `quote_theme_entities`.`vStart` AS `vStart`, `quote_theme_entities`.`color` AS `color`, `quote_theme_entities`.`btn_color` AS `btn_color`, `quote_theme_entities`.`requirements` AS `requirements`, `quote_theme_entities`.`shadow` AS `shadow`, `quote_theme_entities`.`shadow_color` AS `shadow_color` FROM quote_theme_entities limit ?",
                1
            )
            // The query's single LIMIT parameter is bound to Int.MAX_VALUE, so every theme row is
            // returned.
            themeQuery.bindLong(1, Int.MAX_VALUE.toLong())
            val themeList: List<QuoteThemeEntities> =
                CoroutinesRoom.execute(themeDao.database, false, ThemeSelectCallable(themeDao, themeQuery))
            mutableThemes.postValue(themeList)
            // Keeps only non-random themes whose background name is non-empty and has no '#'. For
            // example, backgrounds "a.jpg", "#FFF" and null leave just the "a.jpg" theme.
            val fixTheme =
                themeList.filter { !it.isRandomTheme && (!it.bgName.isNullOrEmpty()) && (!it.bgName!!.contains("#")) }
                    .shuffled()
            // A same-sized reload keeps the order posted earlier.
            if (mutableRandomThemes.value == null || fixTheme.size != mutableRandomThemes.value!!.size) {
                mutableRandomThemes.postValue(fixTheme)
            }
            val groupDao = LocalDb.getDatabase(getApplication()).getQuoteGroupDao() as QuoteGroupDao
            val groupQuery = RoomSQLiteQuery.acquire(
                "SELECT `quote_group_entities`.`id` AS `id`, `quote_group_entities`.`title` AS `title`, `quote_group_entities`.`sections` AS `sections` FROM quote_group_entities",
                0
            )
            val groupList: List<QuoteGroupEntities> =
                CoroutinesRoom.execute(groupDao.__db, false, QuoteGroupQueryTask(groupDao, groupQuery))
            mutableGroups.postValue(groupList)
            val isLoveFix = "play" != "love"
            val fixThemeId = if (isLoveFix) 1 else 0
            val savedThemeId = AppPrefs.getString2("quote_theme_id", null)
            // The saved id wins. With no match, index 1 is used if more than two themes exist;
            // otherwise selectTheme is null and nothing is applied.
            var selectTheme = themeList.find { it.id == savedThemeId }
                ?: if (themeList.size > 2) themeList[fixThemeId] else null
            applyQuoteThemeImpl(fixTheme, selectTheme)

            // Show the intro until the install is provisioned or at least 6 hours old
            if (AppPrefs.getLong2(
                    "provisioned",
                    0
                ) != 1L
            ) {
                if (System.currentTimeMillis() - AppPrefs
                        .installTime >= TimeUnit.HOURS.toMillis(6)
                ) {
                    // Once marked, later launches skip the age check.
                    AppPrefs.markProvisioned()
                    mutableNavigation.postValue(PagerSection.MAIN_FRAGMENT)
                } else {
                    mutableNavigation.postValue(PagerSection.INTRO_FRAGMENT)
                }
            } else {
                mutableNavigation.postValue(PagerSection.MAIN_FRAGMENT)
            }
        }
    }

}
