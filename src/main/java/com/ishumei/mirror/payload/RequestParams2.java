/*
 * Holds one request's named values as private fields, each tagged with a @ParamKey string that
 * pairs the field with a short external key. The class declares no constructor, so the implicit
 * no-argument one leaves every field null until a setter runs. Callers fill the object through the
 * setters, which store values as given. No getters are defined, so code outside the class can read
 * the fields only by reflection. No setter depends on another, so they can run in any order and
 * any number of times, and the last call wins.
 */
package com.ishumei.mirror.payload;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields are declared in no numeric order, and the setters follow yet another order, so find a
 * member by its number rather than by its position in the source.
 */
public class RequestParams2 {
    /**
     * Each key is "a" followed by the same number that ends the field name, as here where param19
     * carries "a19", and no two fields share a key; a new field should keep both rules so its name
     * and key stay matched.
     */
    @ParamKey("a19")
    private String param19;

    @ParamKey("a31")
    private String param31;

    @ParamKey("a4")
    private String param4;

    @ParamKey("a14")
    private String param14;

    @ParamKey("a85")
    private Set<String> param85;

    @ParamKey("a59")
    private String param59;

    @ParamKey("a7")
    private String param7;

    @ParamKey("a1")
    private String param1;

    /**
     * The two sets differ in element type: param85 holds String while this one holds Object, and
     * since Java generics are invariant a Set<String> cannot be passed to setParam78 directly.
     */
    @ParamKey("a78")
    private Set<Object> param78;

    @ParamKey("a15")
    private String param15;

    @ParamKey("a23")
    private String param23;

    @ParamKey("a13")
    private String param13;

    @ParamKey("a29")
    private String param29;

    @ParamKey("a26")
    private String param26;

    /**
     * Numeric fields use boxed Long and Integer rather than long and int, so null marks a value
     * never set and stays distinct from 0; unboxing one into a primitive while it is still null
     * throws NullPointerException.
     */
    @ParamKey("a65")
    private Long param65;

    @ParamKey("a57")
    private Integer param57;

    @ParamKey("a48")
    private Long param48;

    @ParamKey("a55")
    private String param55;

    @ParamKey("a25")
    private String param25;

    /**
     * List fields keep insertion order and allow duplicates, unlike the Set fields param85 and
     * param78, which hold each element once as judged by equals.
     */
    @ParamKey("a61")
    private List<String> param61;

    @ParamKey("a79")
    private String param79;

    /**
     * Typed as Object, this field accepts any value, such as a String, a Map or a boxed number,
     * with no check on what is stored; a reader has to test the runtime type before casting.
     */
    @ParamKey("a16")
    private Object param16;

    @ParamKey("a11")
    private String param11;

    @ParamKey("a84")
    private String param84;

    @ParamKey("a24")
    private String param24;

    @ParamKey("a37")
    private Integer param37;

    @ParamKey("a47")
    private List<String> param47;

    @ParamKey("a38")
    private String param38;

    @ParamKey("a30")
    private String param30;

    @ParamKey("a2")
    private String param2;

    @ParamKey("a43")
    private String param43;

    @ParamKey("a5")
    private String param5;

    /**
     * Map fields come in three value types: Map<String, Object> here and in param53, param77,
     * param28 and param52; Map<String, String> in param66, param46, param50, param18 and param67;
     * and Map<String, Integer> only in param72.
     */
    @ParamKey("a64")
    private Map<String, Object> param64;

    @ParamKey("a71")
    private Long param71;

    @ParamKey("a66")
    private Map<String, String> param66;

    @ParamKey("a42")
    private String param42;

    @ParamKey("a20")
    private String param20;

    @ParamKey("a51")
    private List<String> param51;

    @ParamKey("a10")
    private String param10;

    @ParamKey("a70")
    private Long param70;

    @ParamKey("a75")
    private Integer param75;

    @ParamKey("a53")
    private Map<String, Object> param53;

    @ParamKey("a45")
    private String param45;

    @ParamKey("a83")
    private String param83;

    @ParamKey("a80")
    private String param80;

    @ParamKey("a46")
    private Map<String, String> param46;

    @ParamKey("a74")
    private Integer param74;

    @ParamKey("a32")
    private Integer param32;

    @ParamKey("a77")
    private Map<String, Object> param77;

    @ParamKey("a50")
    private Map<String, String> param50;

    @ParamKey("a9")
    private Long param9;

    @ParamKey("a22")
    private String param22;

    @ParamKey("a34")
    private Integer param34;

    @ParamKey("a54")
    private String param54;

    @ParamKey("a28")
    private Map<String, Object> param28;

    @ParamKey("a35")
    private String param35;

    @ParamKey("a44")
    private String param44;

    @ParamKey("a36")
    private String param36;

    @ParamKey("a33")
    private String param33;

    @ParamKey("a69")
    private Long param69;

    @ParamKey("a8")
    private String param8;

    @ParamKey("a63")
    private List<String> param63;

    @ParamKey("a41")
    private String param41;

    @ParamKey("a62")
    private String param62;

    @ParamKey("a3")
    private String param3;

    @ParamKey("a81")
    private String param81;

    @ParamKey("a39")
    private String param39;

    @ParamKey("a6")
    private String param6;

    @ParamKey("a18")
    private Map<String, String> param18;

    @ParamKey("a67")
    private Map<String, String> param67;

    @ParamKey("a12")
    private Integer param12;

    @ParamKey("a52")
    private Map<String, Object> param52;

    @ParamKey("a58")
    private String param58;

    @ParamKey("a82")
    private String param82;

    @ParamKey("a56")
    private String param56;

    @ParamKey("a17")
    private List<String> param17;

    @ParamKey("a60")
    private String param60;

    @ParamKey("a88")
    private String param88;

    @ParamKey("a49")
    private String param49;

    /**
     * Only this map has Integer values, so a Map<String, Object> or Map<String, Long> cannot be
     * passed to setParam72 even when every value in it is an Integer.
     */
    @ParamKey("a72")
    private Map<String, Integer> param72;

    @ParamKey("a86")
    private String param86;

    @ParamKey("a76")
    private String param76;

    @ParamKey("a73")
    private Integer param73;

    @ParamKey("a40")
    private Long param40;

    @ParamKey("a68")
    private List<String> param68;

    @ParamKey("a27")
    private List<String> param27;

    /**
     * Each setter assigns its argument with no check, so passing null clears the field back to its
     * initial state, while an empty string or empty collection is stored as a real value distinct
     * from null.
     */
    public void setParam36(String value) {
        this.param36 = value;
    }

    public void setParam54(String value) {
        this.param54 = value;
    }

    public void setParam4(String value) {
        this.param4 = value;
    }

    public void setParam86(String value) {
        this.param86 = value;
    }

    public void setParam34(Integer value) {
        this.param34 = value;
    }

    public void setParam49(String value) {
        this.param49 = value;
    }

    /**
     * Collections are stored by reference, not copied: if the caller later adds to or clears the
     * list it passed, this object sees the change, so a caller that wants the stored value fixed
     * should pass a copy.
     */
    public void setParam51(List<String> value) {
        this.param51 = value;
    }

    public void setParam59(String value) {
        this.param59 = value;
    }

    public void setParam88(String value) {
        this.param88 = value;
    }

    public void setParam41(String value) {
        this.param41 = value;
    }

    public void setParam47(List<String> value) {
        this.param47 = value;
    }

    /**
     * Needs a Set<Object>; a caller holding a Set<String> has to build one, for example new
     * HashSet<Object>(strings), because invariance rules out passing it directly.
     */
    public void setParam78(Set<Object> value) {
        this.param78 = value;
    }

    public void setParam22(String value) {
        this.param22 = value;
    }

    public void setParam11(String value) {
        this.param11 = value;
    }

    /**
     * A Long parameter accepts an autoboxed long such as setParam9(5L), but an int expression like
     * 5 does not box to Long and will not compile here, while the Integer setters do take it.
     */
    public void setParam9(Long value) {
        this.param9 = value;
    }

    public void setParam71(Long value) {
        this.param71 = value;
    }

    public void setParam37(Integer value) {
        this.param37 = value;
    }

    public void setParam15(String value) {
        this.param15 = value;
    }

    public void setParam63(List<String> value) {
        this.param63 = value;
    }

    /**
     * The map is kept as passed, the same as with the list setters, so later puts or removals by
     * the caller show up in this field.
     */
    public void setParam18(Map<String, String> value) {
        this.param18 = value;
    }

    public void setParam69(Long value) {
        this.param69 = value;
    }

    public void setParam70(Long value) {
        this.param70 = value;
    }

    public void setParam28(Map<String, Object> value) {
        this.param28 = value;
    }

    public void setParam62(String value) {
        this.param62 = value;
    }

    public void setParam30(String value) {
        this.param30 = value;
    }

    public void setParam29(String value) {
        this.param29 = value;
    }

    public void setParam27(List<String> value) {
        this.param27 = value;
    }

    public void setParam10(String value) {
        this.param10 = value;
    }

    public void setParam12(Integer value) {
        this.param12 = value;
    }

    public void setParam13(String value) {
        this.param13 = value;
    }

    public void setParam68(List<String> value) {
        this.param68 = value;
    }

    public void setParam72(Map<String, Integer> value) {
        this.param72 = value;
    }

    public void setParam55(String value) {
        this.param55 = value;
    }

    public void setParam48(Long value) {
        this.param48 = value;
    }

    public void setParam81(String value) {
        this.param81 = value;
    }

    public void setParam33(String value) {
        this.param33 = value;
    }

    public void setParam3(String value) {
        this.param3 = value;
    }

    public void setParam31(String value) {
        this.param31 = value;
    }

    public void setParam52(Map<String, Object> value) {
        this.param52 = value;
    }

    public void setParam42(String value) {
        this.param42 = value;
    }

    public void setParam84(String value) {
        this.param84 = value;
    }

    public void setParam77(Map<String, Object> value) {
        this.param77 = value;
    }

    public void setParam57(Integer value) {
        this.param57 = value;
    }

    public void setParam5(String value) {
        this.param5 = value;
    }

    public void setParam44(String value) {
        this.param44 = value;
    }

    public void setParam60(String value) {
        this.param60 = value;
    }

    public void setParam2(String value) {
        this.param2 = value;
    }

    public void setParam17(List<String> value) {
        this.param17 = value;
    }

    public void setParam75(Integer value) {
        this.param75 = value;
    }

    public void setParam20(String value) {
        this.param20 = value;
    }

    public void setParam76(String value) {
        this.param76 = value;
    }

    public void setParam85(Set<String> value) {
        this.param85 = value;
    }

    public void setParam45(String value) {
        this.param45 = value;
    }

    public void setParam61(List<String> value) {
        this.param61 = value;
    }

    public void setParam39(String value) {
        this.param39 = value;
    }

    public void setParam67(Map<String, String> value) {
        this.param67 = value;
    }

    public void setParam65(Long value) {
        this.param65 = value;
    }

    public void setParam80(String value) {
        this.param80 = value;
    }

    public void setParam1(String value) {
        this.param1 = value;
    }

    public void setParam66(Map<String, String> value) {
        this.param66 = value;
    }

    public void setParam14(String value) {
        this.param14 = value;
    }

    /**
     * Whatever object is passed is kept as is; nothing narrows its type here, so mistakes in what
     * is stored surface only when the value is read and cast.
     */
    public void setParam16(Object value) {
        this.param16 = value;
    }

    public void setParam32(Integer value) {
        this.param32 = value;
    }

    public void setParam50(Map<String, String> value) {
        this.param50 = value;
    }

    public void setParam24(String value) {
        this.param24 = value;
    }

    public void setParam74(Integer value) {
        this.param74 = value;
    }

    public void setParam19(String value) {
        this.param19 = value;
    }

    public void setParam43(String value) {
        this.param43 = value;
    }

    public void setParam23(String value) {
        this.param23 = value;
    }

    public void setParam26(String value) {
        this.param26 = value;
    }

    public void setParam7(String value) {
        this.param7 = value;
    }

    public void setParam8(String value) {
        this.param8 = value;
    }

    /**
     * Like setParam28, setParam52, setParam53 and setParam77, this takes Map<String, Object>, so a
     * Map<String, String> must first be copied into a new Map<String, Object>.
     */
    public void setParam64(Map<String, Object> value) {
        this.param64 = value;
    }

    public void setParam40(Long value) {
        this.param40 = value;
    }

    public void setParam46(Map<String, String> value) {
        this.param46 = value;
    }

    public void setParam38(String value) {
        this.param38 = value;
    }

    public void setParam25(String value) {
        this.param25 = value;
    }

    public void setParam6(String value) {
        this.param6 = value;
    }

    public void setParam83(String value) {
        this.param83 = value;
    }

    public void setParam56(String value) {
        this.param56 = value;
    }

    public void setParam82(String value) {
        this.param82 = value;
    }

    public void setParam53(Map<String, Object> value) {
        this.param53 = value;
    }

    public void setParam35(String value) {
        this.param35 = value;
    }

    public void setParam73(Integer value) {
        this.param73 = value;
    }

    public void setParam79(String value) {
        this.param79 = value;
    }

    /**
     * Setters return void, so calls cannot be chained; each one is a separate statement on the
     * same instance.
     */
    public void setParam58(String value) {
        this.param58 = value;
    }
}
