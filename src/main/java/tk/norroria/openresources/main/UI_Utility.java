/*
 * Builds the main menu's card lists and maps a card's displayed title back to the data behind it.
 * The list builders create UiCardItem objects from localized string resources. Code that later
 * holds only a card title calls getCollection for a collection identifier, or getResourceType for
 * a {drawable id, color id, type code} triple. Both methods compare the title against the same
 * string resources in a fixed if/else chain, so a title resolves only if it equals one of those
 * resource strings in the current locale. Nothing is cached or shared between calls; every lookup
 * reads the resources again.
 */
package tk.norroria.openresources.main;

import android.content.Context;

import java.util.ArrayList;

import tk.norroria.openresources.R;
import tk.norroria.openresources.main.dataStructure.UiCardItem;

/**
 * Holds only static constants and static methods and keeps no state, so calls can happen in any
 * order and from any Context of the app.
 */
public class UI_Utility {

    // intents

    public static final String INTENT_TYPE = "intent_type";


    /**
     * Each intent tag is a distinct string, so a receiver can tell them apart with equals;
     * INTENT_TYPE is the key these tags are stored under.
     */
    public static final String INTENT_TYPE_APP_INFO = "app_info_intent";

    public static final String INTENT_TYPE_APP_SUBSCRIBE = "app_subscribe_intent";

    /**
     * The four book tags differ only in their suffix, so a wrong suffix silently selects another
     * book kind rather than failing.
     */
    public static final String INTENT_TYPE_BOOKS_AUDIO = "intent_type_book_audio";
    public static final String INTENT_TYPE_BOOKS_E_BOOK = "intent_type_book_e_book";
    public static final String INTENT_TYPE_BOOKS_C_BOOK = "intent_type_book_c_book";
    public static final String INTENT_TYPE_BOOKS_M_BOOK = "intent_type_book_m_book";

    /**
     * Movies get their own tag, separate from the four book tags above.
     */
    public static final String INTENT_TYPE_MOVIES = "intent_type_movies";


    /*** Card Resource Identifiers ***/


    public static final int TYPE_TV_NEWS = 1;
    /**
     * Type codes 0 to 9 are returned as the third element of getResourceType's array. Every
     * library card shares TYPE_LIBRARY and every radio or concert card shares TYPE_RADIO, so the
     * code groups cards but cannot single out one library or station; getCollection does that.
     */
    public static final int TYPE_TV_MOVIES = 2;
    public static final int TYPE_TV_QUOTES = 3;

    /**
     * Codes 4 to 7 cover the book cards that getBookItems creates; 8 and 9 cover the library and
     * radio lists.
     */
    public static final int TYPE_BOOK_E_BOOk = 4;
    public static final int TYPE_BOOK_AUDIO = 5;
    public static final int TYPE_BOOK_COMICS = 6;
    public static final int TYPE_BOOK_MAGAZINE = 7;
    public static final int TYPE_LIBRARY = 8;
    public static final int TYPE_RADIO = 9;

    /**
     * Zero is the code for a title that matched nothing, so valid codes must stay non-zero to
     * remain distinguishable from it.
     */
    public static final int TYPE_UNKNOWN = 0;

    // cards for the main menu
    static ArrayList<UiCardItem> getTVItems(Context context){
        // Returns a new list on every call, holding the TV news card then the movies card. The
        // list is built fresh each time, so callers may modify it freely. Titles come from the
        // current locale's strings, which is what getResourceType later compares against.
        ArrayList<UiCardItem> items = new ArrayList<>();

        // The card stores only the localized title; its icon, color and type are derived later
        // from this text through getResourceType.
        UiCardItem tvNews = new UiCardItem(context.getResources().getString(R.string.tv_news_label));
        items.add(tvNews);

        UiCardItem movies = new UiCardItem(context.getResources().getString(R.string.movies_label));
        items.add(movies);

        return items;
    }

    static ArrayList<UiCardItem> getBookItems(Context context){
        // Creates four book cards in insertion order: audiobook, magazine, e-book, comics. Each
        // title matches a branch in getResourceType that yields one of codes 4 to 7. None of them
        // matches getCollection, which returns null for book titles.
        ArrayList<UiCardItem> items = new ArrayList<>();

        UiCardItem audioBook = new UiCardItem(context.getResources().getString(R.string.audiobook_label));
        items.add(audioBook);

        UiCardItem magazine = new UiCardItem(context.getResources().getString(R.string.magazine_label));
        items.add(magazine);

        UiCardItem ebook = new UiCardItem(context.getResources().getString(R.string.e_book_label));
        items.add(ebook);

        UiCardItem comics = new UiCardItem(context.getResources().getString(R.string.comics_label));
        items.add(comics);

        return  items;
    }

    static ArrayList<UiCardItem> getLibraryItems(Context context){
        // Creates nine library cards. Each title has a branch in getCollection and a TYPE_LIBRARY
        // branch in getResourceType. The New York Public, Prelinger and universal library titles
        // are recognised by both lookups but are not placed in this list.
        ArrayList<UiCardItem> items = new ArrayList<>();

        // Changing a library label resource changes both the shown text and the matching key, so
        // the lookups stay consistent only because they read the same resource.
        UiCardItem harvard = new UiCardItem(context.getResources().getString(R.string.library_books_Harvard_university));
        items.add(harvard);

        UiCardItem mit = new UiCardItem(context.getResources().getString(R.string.library_books_MIT_library));
        items.add(mit);

        UiCardItem journals = new UiCardItem(context.getResources().getString(R.string.library_books_journals_library));
        items.add(journals);

        UiCardItem folkscanomy = new UiCardItem(context.getResources().getString(R.string.library_books_folkscanomy_library));
        items.add(folkscanomy);

        UiCardItem biodiversity = new UiCardItem(context.getResources().getString(R.string.library_books_biodiversity_library));
        items.add(biodiversity);

        UiCardItem toronto = new UiCardItem(context.getResources().getString(R.string.library_books_toronto_library));
        items.add(toronto);

        UiCardItem internetArchive = new UiCardItem(context.getResources().getString(R.string.library_books_internet_archive_library));
        items.add(internetArchive);

        UiCardItem california = new UiCardItem(context.getResources().getString(R.string.library_books_california_library));
        items.add(california);

        UiCardItem arxiv = new UiCardItem(context.getResources().getString(R.string.library_books_arxiv_library));
        items.add(arxiv);

        return items;
    }

    /**
     * Creates six radio and concert cards: mixtapes, Folksoundomy, concerts, old time radio, VOA
     * and WUVT-FM. All six resolve to TYPE_RADIO in getResourceType and to a collection in
     * getCollection.
     */
    static ArrayList<UiCardItem> getRadioAndConcertItems(Context context){
        ArrayList<UiCardItem> items = new ArrayList<>();

        // List order here is independent of the order in which getCollection and getResourceType
        // test titles.
        UiCardItem mixtapes = new UiCardItem(context.getResources().getString(R.string.RadioAndConcert_hiphop_mixtapes));
        items.add(mixtapes);
                
        UiCardItem folksoundOmy = new UiCardItem(context.getResources().getString(R.string.RadioAndConcert_Folksoundomy));
        items.add(folksoundOmy);

        UiCardItem concert = new UiCardItem(context.getResources().getString(R.string.RadioAndConcert_concert));
        items.add(concert);


        UiCardItem radio = new UiCardItem(context.getResources().getString(R.string.RadioAndConcert_radio));
        items.add(radio);

        UiCardItem voa = new UiCardItem(context.getResources().getString(R.string.RadioAndConcert_VOA));
        items.add(voa);

        UiCardItem wuvt_fm = new UiCardItem(context.getResources().getString(R.string.RadioAndConcert_WUVT_FM));
        items.add(wuvt_fm);

        return items;
    }


    /**
     * Returns the collection identifier for a library or radio title, or null. It tests the title
     * against 21 resource strings in turn and returns on the first match, reading a fresh string
     * for every test. For example, the Toronto library label passes nine failed comparisons and
     * matches on the tenth, returning "robarts". TV and book labels match no branch, so callers
     * must handle null for those cards.
     */
    public static String getCollection(Context context, String title_){
        // The resource string is the receiver of equals, so a null title_ makes each comparison
        // false instead of throwing, and the method ends with null.
        if ( context.getResources().getString(R.string.library_books_california_library).equals(title_)){
            return "cdl";
        } else if( context.getResources().getString(R.string.library_books_Harvard_university).equals(title_)){
            return "Harvard_University";
        } else if( context.getResources().getString(R.string.library_books_arxiv_library).equals(title_)){
            return "arxiv";
        }else if( context.getResources().getString(R.string.library_books_biodiversity_library).equals(title_)){
            return "biodiversity";
        }else if( context.getResources().getString(R.string.library_books_internet_archive_library).equals(title_)) {
            // Identifiers are returned exactly as written, with case preserved, for example
            // "Harvard_University" with capitals and "cdl" in lower case.
            return "internetarchivebooks";
        }else if( context.getResources().getString(R.string.library_books_journals_library).equals(title_)) {
            return "journals";
        }else if( context.getResources().getString(R.string.library_books_MIT_library).equals(title_)) {
            return "mitlibraries";
        }else if( context.getResources().getString(R.string.library_books_new_york_public_library).equals(title_)) {
            return "newyorkpubliclibrary";
        }else if( context.getResources().getString(R.string.library_books_prelinger_library).equals(title_)) {
            return "prelinger_library";
        }else if( context.getResources().getString(R.string.library_books_toronto_library).equals(title_)) {
            // The Toronto label maps to "robarts", not to a string built from its own label, so
            // identifiers cannot be derived from titles and must be listed here.
            return "robarts";
        }else if( context.getResources().getString(R.string.library_books_universal_library).equals(title_)) {
            return "universallibrary";
        }else if( context.getResources().getString(R.string.library_books_folkscanomy_library).equals(title_)) {
            return "folkscanomy";
        }else if( context.getResources().getString(R.string.RadioAndConcert_Folksoundomy).equals(title_)){
            return "folksoundomy_music";
        }else if( context.getResources().getString(R.string.RadioAndConcert_Nattys_Musical_sauce).equals(title_)){
            return "nattysmusicalsauce";
        }else if ( context.getResources().getString(R.string.RadioAndConcert_talking_books).equals(title_) ) {
            return "audiolibrary";
        }else if ( context.getResources().getString(R.string.RadioAndConcert_WUVT_FM).equals(title_) ) {
            return "wuvtfm";
        }else if ( context.getResources().getString(R.string.RadioAndConcert_VOA).equals(title_) ) {
            // This identifier keeps its capitals and hyphens.
            return "Radio-VOA-Global-English";
        }else if ( context.getResources().getString(R.string.RadioAndConcert_hiphop_mixtapes).equals(title_) ) {
            return "hiphopmixtapes";
        }else if ( context.getResources().getString(R.string.RadioAndConcert_Childhood_Matters).equals(title_) ) {
            return "childhood_matters";
        }else if ( context.getResources().getString(R.string.RadioAndConcert_concert).equals(title_) ) {
            // The concert label maps to "etree".
            return "etree";
        }else if ( context.getResources().getString(R.string.RadioAndConcert_radio).equals(title_) ) {
            return "oldtimeradio";
        }

        // Reached for any title outside these 21 labels, including an empty string or null.
        return null;

    }


    // returns {drawable id, color id, card type} for the given card title
    public static int[] getResourceType(Context context, String title_) {
        // Each branch builds a new three-element array: a drawable id and a color id looked up by
        // name through getIdentifier, then a type constant. getIdentifier returns 0 when the
        // package has no resource of that name and type, so a misspelled name yields a 0 id rather
        // than an exception. Colors follow the card groups: MaterialTvCard for TV,
        // MaterialBookCard for books, MaterialLibraryCard for libraries and MaterialRadioCard for
        // radio and concerts. Example: the movies label gives {id of ic_filmstrip, id of
        // MaterialTvCard, 2}.
        if (context.getResources().getString(R.string.tv_news_label).equals(title_)) {
            // TV and News
            int[] tv_news_resource = {
                    context.getResources().getIdentifier("television", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialTvCard", "color", context.getPackageName())
                    ,TYPE_TV_NEWS
            };
            // Index 0 holds the drawable, 1 the color and 2 the type; callers read by position, so
            // this order must match in every branch.
            return tv_news_resource;
        } else if (context.getResources().getString(R.string.movies_label).equals(title_)){
            // Movies
            int[] movies_resource = {
                    context.getResources().getIdentifier("ic_filmstrip", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialTvCard", "color", context.getPackageName())
                    ,TYPE_TV_MOVIES
            };
            // Movies share the TV color, so only the drawable and the code 2 separate this card
            // from TV news.
            return movies_resource;
        } else if (context.getResources().getString(R.string.quotes_label).equals(title_)){
            // Quotes
            int[] quotes_resource = {
                    context.getResources().getIdentifier("ic_quote_open", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialTvCard", "color", context.getPackageName())
                    ,TYPE_TV_QUOTES
            };
            // Quotes return code 3, although getTVItems creates only news and movies cards.
            return quotes_resource;
        } else if (context.getResources().getString(R.string.e_book_label).equals(title_)){
            // e-book
            int[] e_book_resource = {
                    context.getResources().getIdentifier("ic_book_open_page_variant", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialBookCard", "color", context.getPackageName())
                    ,TYPE_BOOK_E_BOOk
            };
            // The e-book branch returns the constant TYPE_BOOK_E_BOOk, spelled with a lower-case k
            // at the end.
            return e_book_resource;
        } else if (context.getResources().getString(R.string.audiobook_label).equals(title_)){
            // audio-book
            int[] audio_book_resource = {
                    context.getResources().getIdentifier("ic_headphones", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialBookCard", "color", context.getPackageName())
                    ,TYPE_BOOK_AUDIO
            };
            return audio_book_resource;
        } else if (context.getResources().getString(R.string.comics_label).equals(title_)){
            // comics
            int[] comics_resource = {
                    context.getResources().getIdentifier("ic_comics", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialBookCard", "color", context.getPackageName())
                    ,TYPE_BOOK_COMICS
            };
            return comics_resource;
        } else if (context.getResources().getString(R.string.magazine_label).equals(title_)){
            // magazine
            int[] magazine_book_resource = {
                    context.getResources().getIdentifier("ic_magazine", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialBookCard", "color", context.getPackageName())
                    ,TYPE_BOOK_MAGAZINE
            };
            // The library branches differ only in drawable name; all return MaterialLibraryCard
            // and TYPE_LIBRARY (8).
            return magazine_book_resource;
        } else if (context.getResources().getString(R.string.library_books_california_library).equals(title_)){
            // library-california
            int[] california_lib_resource = {
                    context.getResources().getIdentifier("ic_california_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return california_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_Harvard_university).equals(title_)){
            // library-Harvard_University
            int[] Harvard_University_lib_resource = {
                    context.getResources().getIdentifier("ic_harvard_university_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return Harvard_University_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_arxiv_library).equals(title_)){
            // library-arxiv
            int[] arxiv_lib_resource = {
                    context.getResources().getIdentifier("ic_arxiv_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return arxiv_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_biodiversity_library).equals(title_)){
            // library-biodiversity
            int[] biodiversity_lib_resource = {
                    context.getResources().getIdentifier("ic_biodiversity_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return biodiversity_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_internet_archive_library).equals(title_)){
            // library-internetarchivebooks
            int[] internetarchivebooks_lib_resource = {
                    context.getResources().getIdentifier("ic_internetarchive_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return internetarchivebooks_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_journals_library).equals(title_)){
            // library-journals
            int[] journals_lib_resource = {
                    context.getResources().getIdentifier("ic_library_books", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            // Journals reuse the ic_library_books drawable, as folkscanomy does below, so these
            // two cards get identical arrays.
            return journals_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_MIT_library).equals(title_)){
            // library-mitlibraries
            int[] mitlibraries_lib_resource = {
                    context.getResources().getIdentifier("ic_mit_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return mitlibraries_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_new_york_public_library).equals(title_)){
            // library-newyorkpubliclibrary
            int[] newyorkpubliclibrary_lib_resource = {
                    context.getResources().getIdentifier("ic_newyork_public_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return newyorkpubliclibrary_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_prelinger_library).equals(title_)){
            // library-prelinger_library
            int[] prelinger_lib_resource = {
                    context.getResources().getIdentifier("ic_prelinger_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return prelinger_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_toronto_library).equals(title_)){
            // library-robarts
            int[] robarts_lib_resource = {
                    context.getResources().getIdentifier("ic_toronto_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            // The Toronto label uses the ic_toronto_lib drawable here, while getCollection maps
            // the same label to "robarts".
            return robarts_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_universal_library).equals(title_)){
            // library-universallibrary
            int[] universallibrary_lib_resource = {
                    context.getResources().getIdentifier("ic_universal_lib", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            return universallibrary_lib_resource;
        } else if (context.getResources().getString(R.string.library_books_folkscanomy_library).equals(title_)){
            // library-folkscanomy
            int[] folkscanomy_lib_resource = {
                    context.getResources().getIdentifier("ic_library_books", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialLibraryCard", "color", context.getPackageName())
                    ,TYPE_LIBRARY
            };
            // Same triple as the journals branch; only the title tested differs.
            return folkscanomy_lib_resource;
        } else if (context.getResources().getString(R.string.RadioAndConcert_radio).equals(title_)){
            // Radio
            int radio_radio_resource[] = {
                    context.getResources().getIdentifier("ic_old_time_radio", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            // Radio branches use MaterialRadioCard and code 9. Some arrays use the C-style int
            // name[] declaration, which Java treats the same as int[].
            return radio_radio_resource;
        } else if (context.getResources().getString(R.string.RadioAndConcert_Childhood_Matters).equals(title_)){
            // Radio
            int childhood_matters_radio_resource[] = {
                    context.getResources().getIdentifier("ic_childhood_matters", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            return childhood_matters_radio_resource;
        } else if (context.getResources().getString(R.string.RadioAndConcert_hiphop_mixtapes).equals(title_)){
            // Radio
            int[] hiphop_mixtapes_radio_resource = {
                    context.getResources().getIdentifier("ic_hip_hop_mixtapes", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            return hiphop_mixtapes_radio_resource;
        } else if (context.getResources().getString(R.string.RadioAndConcert_VOA).equals(title_)){
            // Radio
            int[] voa_radio_resource = {
                    context.getResources().getIdentifier("ic_voa", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            return voa_radio_resource;
        } else if (context.getResources().getString(R.string.RadioAndConcert_WUVT_FM).equals(title_)){
            // Radio
            int[] wuvtfm_radio_resource = {
                    context.getResources().getIdentifier("ic_wuvt_fm", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            return wuvtfm_radio_resource;
        } else if (context.getResources().getString(R.string.RadioAndConcert_talking_books).equals(title_)){
            // Radio
            int[] talking_books_radio_resource = {
                    context.getResources().getIdentifier("ic_radio", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            // The talking books title falls back to the generic ic_radio drawable.
            return talking_books_radio_resource;
        } else if (context.getResources().getString(R.string.RadioAndConcert_Nattys_Musical_sauce).equals(title_)){
            // Radio
            int natty_radio_resource[] = {
                    context.getResources().getIdentifier("ic_library_music", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            // Natty's Musical Sauce is recognised here and in getCollection, but
            // getRadioAndConcertItems does not add it.
            return natty_radio_resource;
        }
        else if (context.getResources().getString(R.string.RadioAndConcert_Folksoundomy).equals(title_)){
            // Radio
            int[] Folksoundomy_album_radio_resource = {
                    context.getResources().getIdentifier("ic_album", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                    ,TYPE_RADIO
            };
            // Folksoundomy uses the ic_album drawable.
            return Folksoundomy_album_radio_resource;
        } else if(context.getResources().getString(R.string.RadioAndConcert_concert).equals(title_)){
        // Concerts
        int concert_radio_resource[] = {
                context.getResources().getIdentifier("ic_microphone", "drawable", context.getPackageName())
                ,context.getResources().getIdentifier("MaterialRadioCard", "color", context.getPackageName())
                ,TYPE_RADIO
        };
        // Concerts also return TYPE_RADIO, so a check on the type code treats a concert card
        // exactly like a radio station.
        return concert_radio_resource;
        }
        else{
            // None

            int[] unknown_resource_id = {
                    context.getResources().getIdentifier("ic_emoticon_tongue", "drawable", context.getPackageName())
                    ,context.getResources().getIdentifier("colorAccent", "color", context.getPackageName())
                    ,TYPE_UNKNOWN
            };
            // The fallback covers any unmatched title, including null, so the method never returns
            // null and every caller gets a three-element array. Its type 0 and accent color mark
            // the card as unrecognised.
            return unknown_resource_id;
        }
    }


}
