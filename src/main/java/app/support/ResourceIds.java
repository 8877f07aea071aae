/*
 * Groups int constants by letter from A to Z, each letter taking up to twelve names, followed by
 * four more constants at the end. A name's suffix picks its band, and the bands never overlap:
 * every idLowerX lies below every idX, followed in rising order by idX00, idX0, idX01, idX1,
 * idX02, idX2, idX03, idX3, idX04 and idX4. Within a band the values climb from A to Z, though not
 * by steps of one, so no two fields share a value. Only A to K have an idX4. Every field is a
 * static final int with a literal initializer, so javac copies it into each reader, and readers
 * need recompiling when a number changes.
 */
package app.support;

public final class ResourceIds {

    /**
     * Lowest of the idX0 band, one above idZ00 = 2131296512; the band climbs to idZ0 = 2131296623,
     * which puts 26 names over a span of 110, so the steps between neighbours are uneven and no
     * value can be worked out from its letter.
     */
    public static final int idA0 = 2131296513;

    /**
     * Bottom of the idX1 band, one above idZ01 = 2131296735; the band tops out at idZ1 =
     * 2131296795.
     */
    public static final int idA1 = 2131296736;

    /**
     * Starts the idX2 band one above idZ02 = 2131296847 and runs to idZ2 = 2131296882, so its 26
     * names fit in 35 values.
     */
    public static final int idA2 = 2131296848;

    /**
     * Bottom of the plain idX band, one above idLowerZ = 2131296389, so the idLowerX and idX bands
     * join without a gap; it ends at idZ = 2131296438.
     */
    public static final int idA = 2131296390;

    /**
     * Opens the idX3 band one above idZ03 = 2131296943, reaching idZ3 = 2131297045, 101 above
     * here.
     */
    public static final int idA3 = 2131296944;

    /**
     * Start of the idX4 band, one above idZ04 = 2131297110; only the eleven letters A to K have a
     * member here, ending at idK4.
     */
    public static final int idA4 = 2131297111;

    /**
     * Smallest value in the class; the idLowerX band runs from here to idLowerZ = 2131296389,
     * below every other band.
     */
    public static final int idLowerA = 2131296329;

    /**
     * Opens the idX00 band, three above idZ = 2131296438; the band ends at idZ00 = 2131296512,
     * right below idA0.
     */
    public static final int idA00 = 2131296441;

    /**
     * Bottom of the idX01 band, right after idZ0 = 2131296623; it reaches idZ01 = 2131296735, a
     * span of 111, the widest of the twelve bands.
     */
    public static final int idA01 = 2131296624;

    /**
     * Opens the idX02 band, three above idZ1 = 2131296795, and climbs to idZ02 = 2131296847.
     */
    public static final int idA02 = 2131296798;

    /**
     * First of the idX03 band, directly after idZ2 = 2131296882; it ends at idZ03 = 2131296943.
     */
    public static final int idA03 = 2131296883;

    /**
     * Bottom of the idX04 band, six above idZ3 = 2131297045, running to idZ04 = 2131297110.
     */
    public static final int idA04 = 2131297051;

    /**
     * Each of B's names exceeds A's in the same band by an uneven amount: idB0 − idA0 = 3 and
     * idLowerB − idLowerA = 1, but idB00 − idA00 = 2131296456 − 2131296441 = 15.
     */
    public static final int idB0 = 2131296516;

    public static final int idB1 = 2131296743;

    public static final int idB2 = 2131296849;

    public static final int idB = 2131296391;

    public static final int idB3 = 2131296948;

    public static final int idB4 = 2131297112;

    public static final int idLowerB = 2131296330;

    public static final int idB00 = 2131296456;

    public static final int idB01 = 2131296626;

    public static final int idB02 = 2131296800;

    public static final int idB03 = 2131296884;

    public static final int idB04 = 2131297052;

    public static final int idC0 = 2131296524;

    public static final int idC1 = 2131296744;

    public static final int idC2 = 2131296851;

    public static final int idC = 2131296394;

    public static final int idC3 = 2131296950;

    public static final int idC4 = 2131297113;

    public static final int idLowerC = 2131296331;

    public static final int idC00 = 2131296461;

    public static final int idC01 = 2131296627;

    public static final int idC02 = 2131296801;

    public static final int idC03 = 2131296885;

    public static final int idC04 = 2131297055;

    public static final int idD0 = 2131296525;

    public static final int idD1 = 2131296745;

    public static final int idD2 = 2131296852;

    public static final int idD = 2131296395;

    public static final int idD3 = 2131296952;

    public static final int idD4 = 2131297114;

    public static final int idLowerD = 2131296333;

    public static final int idD00 = 2131296462;

    public static final int idD01 = 2131296628;

    public static final int idD02 = 2131296802;

    public static final int idD03 = 2131296886;

    public static final int idD04 = 2131297057;

    public static final int idE0 = 2131296532;

    public static final int idE1 = 2131296746;

    public static final int idE2 = 2131296853;

    public static final int idE = 2131296396;

    public static final int idE3 = 2131296959;

    public static final int idE4 = 2131297115;

    public static final int idLowerE = 2131296334;

    public static final int idE00 = 2131296463;

    public static final int idE01 = 2131296629;

    public static final int idE02 = 2131296803;

    public static final int idE03 = 2131296887;

    public static final int idE04 = 2131297059;

    public static final int idF0 = 2131296534;

    public static final int idF1 = 2131296748;

    public static final int idF2 = 2131296854;

    public static final int idF = 2131296397;

    public static final int idF3 = 2131296960;

    public static final int idF4 = 2131297116;

    /**
     * idLowerF − idLowerE = 3 and idLowerG − idLowerF = 6, so the idLowerX band has no fixed
     * stride either.
     */
    public static final int idLowerF = 2131296337;

    public static final int idF00 = 2131296464;

    public static final int idF01 = 2131296638;

    public static final int idF02 = 2131296807;

    public static final int idF03 = 2131296888;

    public static final int idF04 = 2131297062;

    public static final int idG0 = 2131296535;

    public static final int idG1 = 2131296752;

    public static final int idG2 = 2131296855;

    /**
     * idG − idF = 2131296406 − 2131296397 = 9, the largest step inside the plain idX band.
     */
    public static final int idG = 2131296406;

    public static final int idG3 = 2131296977;

    public static final int idG4 = 2131297117;

    public static final int idLowerG = 2131296343;

    public static final int idG00 = 2131296470;

    public static final int idG01 = 2131296639;

    public static final int idG02 = 2131296808;

    public static final int idG03 = 2131296889;

    public static final int idG04 = 2131297063;

    public static final int idH0 = 2131296545;

    public static final int idH1 = 2131296758;

    public static final int idH2 = 2131296856;

    public static final int idH = 2131296413;

    public static final int idH3 = 2131296979;

    /**
     * idH4 − idG4 = 7, which ties with idJ4 − idI4 for the largest step in the idX4 band; A
     * through G step by one.
     */
    public static final int idH4 = 2131297124;

    public static final int idLowerH = 2131296344;

    public static final int idH00 = 2131296473;

    public static final int idH01 = 2131296644;

    public static final int idH02 = 2131296809;

    public static final int idH03 = 2131296890;

    public static final int idH04 = 2131297065;

    public static final int idI0 = 2131296553;

    public static final int idI1 = 2131296760;

    public static final int idI2 = 2131296859;

    public static final int idI = 2131296415;

    public static final int idI3 = 2131296980;

    public static final int idI4 = 2131297125;

    public static final int idLowerI = 2131296351;

    public static final int idI00 = 2131296474;

    public static final int idI01 = 2131296647;

    public static final int idI02 = 2131296810;

    /**
     * idI03 − idH03 = 2131296900 − 2131296890 = 10, after steps of one from A through H in the
     * idX03 band.
     */
    public static final int idI03 = 2131296900;

    public static final int idI04 = 2131297070;

    public static final int idJ0 = 2131296554;

    public static final int idJ1 = 2131296761;

    public static final int idJ2 = 2131296860;

    public static final int idJ = 2131296416;

    public static final int idJ3 = 2131296981;

    public static final int idJ4 = 2131297132;

    public static final int idLowerJ = 2131296353;

    public static final int idJ00 = 2131296475;

    public static final int idJ01 = 2131296650;

    public static final int idJ02 = 2131296811;

    public static final int idJ03 = 2131296901;

    public static final int idJ04 = 2131297075;

    public static final int idK0 = 2131296556;

    public static final int idK1 = 2131296762;

    public static final int idK2 = 2131296861;

    public static final int idK = 2131296417;

    public static final int idK3 = 2131296987;

    /**
     * Last member of the idX4 band; title = 2131297256 lies 123 above it.
     */
    public static final int idK4 = 2131297133;

    public static final int idLowerK = 2131296355;

    public static final int idK00 = 2131296476;

    public static final int idK01 = 2131296658;

    public static final int idK02 = 2131296812;

    public static final int idK03 = 2131296902;

    public static final int idK04 = 2131297076;

    /**
     * From L to Z each letter has eleven names, since the idX4 band stops at K; L's group goes
     * from idL3 directly to idLowerL.
     */
    public static final int idL0 = 2131296557;

    public static final int idL1 = 2131296763;

    public static final int idL2 = 2131296866;

    public static final int idL = 2131296418;

    public static final int idL3 = 2131296988;

    public static final int idLowerL = 2131296356;

    public static final int idL00 = 2131296477;

    public static final int idL01 = 2131296659;

    public static final int idL02 = 2131296817;

    public static final int idL03 = 2131296904;

    public static final int idL04 = 2131297077;

    public static final int idM0 = 2131296558;

    public static final int idM1 = 2131296765;

    public static final int idM2 = 2131296867;

    public static final int idM = 2131296419;

    public static final int idM3 = 2131296989;

    public static final int idLowerM = 2131296359;

    public static final int idM00 = 2131296478;

    public static final int idM01 = 2131296660;

    public static final int idM02 = 2131296818;

    public static final int idM03 = 2131296905;

    public static final int idM04 = 2131297078;

    public static final int idN0 = 2131296559;

    public static final int idN1 = 2131296766;

    public static final int idN2 = 2131296869;

    public static final int idN = 2131296420;

    public static final int idN3 = 2131296990;

    public static final int idLowerN = 2131296360;

    public static final int idN00 = 2131296481;

    public static final int idN01 = 2131296662;

    public static final int idN02 = 2131296822;

    public static final int idN03 = 2131296906;

    public static final int idN04 = 2131297086;

    public static final int idO0 = 2131296566;

    public static final int idO1 = 2131296767;

    public static final int idO2 = 2131296870;

    public static final int idO = 2131296422;

    public static final int idO3 = 2131296991;

    public static final int idLowerO = 2131296362;

    public static final int idO00 = 2131296488;

    public static final int idO01 = 2131296664;

    public static final int idO02 = 2131296824;

    public static final int idO03 = 2131296908;

    public static final int idO04 = 2131297089;

    public static final int idP0 = 2131296572;

    public static final int idP1 = 2131296770;

    public static final int idP2 = 2131296872;

    public static final int idP = 2131296423;

    public static final int idP3 = 2131296992;

    public static final int idLowerP = 2131296369;

    public static final int idP00 = 2131296491;

    public static final int idP01 = 2131296665;

    public static final int idP02 = 2131296825;

    public static final int idP03 = 2131296915;

    public static final int idP04 = 2131297090;

    public static final int idQ0 = 2131296573;

    public static final int idQ1 = 2131296775;

    public static final int idQ2 = 2131296873;

    public static final int idQ = 2131296425;

    /**
     * idQ3 through idU3 run from 2131296999 to 2131297003 in steps of one, after a step of 7 from
     * idP3.
     */
    public static final int idQ3 = 2131296999;

    public static final int idLowerQ = 2131296371;

    public static final int idQ00 = 2131296492;

    public static final int idQ01 = 2131296666;

    public static final int idQ02 = 2131296829;

    public static final int idQ03 = 2131296916;

    public static final int idQ04 = 2131297091;

    public static final int idR0 = 2131296582;

    public static final int idR1 = 2131296782;

    public static final int idR2 = 2131296874;

    public static final int idR = 2131296426;

    public static final int idR3 = 2131297000;

    public static final int idLowerR = 2131296372;

    public static final int idR00 = 2131296493;

    public static final int idR01 = 2131296667;

    public static final int idR02 = 2131296830;

    public static final int idR03 = 2131296917;

    public static final int idR04 = 2131297093;

    public static final int idS0 = 2131296583;

    public static final int idS1 = 2131296785;

    public static final int idS2 = 2131296875;

    public static final int idS = 2131296428;

    public static final int idS3 = 2131297001;

    public static final int idLowerS = 2131296376;

    public static final int idS00 = 2131296497;

    public static final int idS01 = 2131296690;

    public static final int idS02 = 2131296831;

    public static final int idS03 = 2131296918;

    public static final int idS04 = 2131297095;

    public static final int idT0 = 2131296584;

    public static final int idT1 = 2131296787;

    public static final int idT2 = 2131296876;

    public static final int idT = 2131296429;

    public static final int idT3 = 2131297002;

    public static final int idLowerT = 2131296380;

    public static final int idT00 = 2131296500;

    public static final int idT01 = 2131296695;

    public static final int idT02 = 2131296835;

    public static final int idT03 = 2131296931;

    public static final int idT04 = 2131297096;

    public static final int idU0 = 2131296586;

    public static final int idU1 = 2131296789;

    public static final int idU2 = 2131296877;

    public static final int idU = 2131296431;

    public static final int idU3 = 2131297003;

    public static final int idLowerU = 2131296381;

    public static final int idU00 = 2131296502;

    public static final int idU01 = 2131296696;

    public static final int idU02 = 2131296838;

    public static final int idU03 = 2131296934;

    public static final int idU04 = 2131297097;

    public static final int idV0 = 2131296587;

    public static final int idV1 = 2131296791;

    public static final int idV2 = 2131296878;

    public static final int idV = 2131296432;

    public static final int idV3 = 2131297019;

    public static final int idLowerV = 2131296384;

    public static final int idV00 = 2131296503;

    public static final int idV01 = 2131296697;

    public static final int idV02 = 2131296841;

    public static final int idV03 = 2131296937;

    public static final int idV04 = 2131297098;

    /**
     * idW0 − idV0 = 2131296608 − 2131296587 = 21, the widest gap between neighbours in the idX0
     * band.
     */
    public static final int idW0 = 2131296608;

    public static final int idW1 = 2131296792;

    public static final int idW2 = 2131296879;

    public static final int idW = 2131296434;

    public static final int idW3 = 2131297020;

    public static final int idLowerW = 2131296386;

    public static final int idW00 = 2131296505;

    public static final int idW01 = 2131296698;

    public static final int idW02 = 2131296844;

    public static final int idW03 = 2131296938;

    public static final int idW04 = 2131297105;

    public static final int idX0 = 2131296614;

    public static final int idX1 = 2131296793;

    public static final int idX2 = 2131296880;

    public static final int idX = 2131296436;

    public static final int idX3 = 2131297030;

    public static final int idLowerX = 2131296387;

    public static final int idX00 = 2131296506;

    public static final int idX01 = 2131296707;

    public static final int idX02 = 2131296845;

    public static final int idX03 = 2131296941;

    public static final int idX04 = 2131297107;

    public static final int idY0 = 2131296616;

    public static final int idY1 = 2131296794;

    public static final int idY2 = 2131296881;

    public static final int idY = 2131296437;

    public static final int idY3 = 2131297044;

    public static final int idLowerY = 2131296388;

    public static final int idY00 = 2131296507;

    /**
     * idY01 − idX01 = 2131296734 − 2131296707 = 27, the widest step in the idX01 band, while idZ01
     * follows it by only 1.
     */
    public static final int idY01 = 2131296734;

    public static final int idY02 = 2131296846;

    public static final int idY03 = 2131296942;

    public static final int idY04 = 2131297108;

    public static final int idZ0 = 2131296623;

    public static final int idZ1 = 2131296795;

    public static final int idZ2 = 2131296882;

    /**
     * Top of the plain idX band; idA00 = 2131296441 sits three above it.
     */
    public static final int idZ = 2131296438;

    public static final int idZ3 = 2131297045;

    /**
     * Highest of the idLowerX band, directly below idA = 2131296390.
     */
    public static final int idLowerZ = 2131296389;

    /**
     * Top of idX00 and one below idA0; consecutive bands meet this way except at idX/idX00,
     * idX1/idX02 and idX3/idX04, where the gaps are 3, 3 and 6.
     */
    public static final int idZ00 = 2131296512;

    public static final int idZ01 = 2131296735;

    public static final int idZ02 = 2131296847;

    public static final int idZ03 = 2131296943;

    /**
     * Last lettered field and top of idX04; idA4 = 2131297111 follows it by one, so the lettered
     * values peak at idK4 rather than here.
     */
    public static final int idZ04 = 2131297110;

    /**
     * The views of tutorial_intro_screen, pinned to these values by res/values/public.xml. They
     * lie above every band named here (idK4 = 2131297133 is the largest of those).
     */
    public static final int title = 2131297256;

    /**
     * Equals title + 1; title, desc, image and nextBtn occupy four consecutive values from
     * 2131297256 to 2131297259.
     */
    public static final int desc = 2131297257;

    /**
     * Two above title and one below nextBtn.
     */
    public static final int image = 2131297258;

    /**
     * Equals title + 3 and is the largest value in the class.
     */
    public static final int nextBtn = 2131297259;
}
