/*
 * Holds master lookup data for the document screens as many independent collections. List groups
 * keep items in the order they are added, duplicates included, and map groups are keyed by each
 * item's code. Each add or put method fills exactly one collection, and each getter, the named
 * views near the end included, returns that same live object rather than a copy. Several named
 * views return the same group, so a change made through any one name is seen through all of them
 * and through the plain group getter. CatalogItem is the element type of every group except
 * groupJ, groupK and groupL, which hold CatalogEntry objects.
 */
package app.document.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fields are package-private, so code in app.document.model can read or replace a group without
 * going through the accessors. No method here removes items or clears a group; once filled, a
 * collection only grows unless a caller changes the object a getter returned.
 */
public class DocumentCatalog {
    /**
     * List groups are ArrayLists: iteration follows the order of the add calls, and the same item,
     * or one with an equal code, may appear more than once because nothing checks for it.
     */
    List<CatalogItem> groupA = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupB = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupC = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupD = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupE = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupF = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupG = new ArrayList<CatalogItem>();;
    /**
     * Map groups are TreeMaps keyed by CatalogItem code, so iteration runs in ascending String
     * order, compared character by character: codes "10" and "9" come out as "10" then "9",
     * because '1' sorts before '9'.
     */
    Map<String, CatalogItem> groupH = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupI = new TreeMap<String, CatalogItem>();;
    /**
     * These three lists take CatalogEntry, which carries a name and a title instead of the code,
     * label and value of CatalogItem.
     */
    List<CatalogEntry> groupJ = new ArrayList<CatalogEntry>();;
    List<CatalogEntry> groupK = new ArrayList<CatalogEntry>();;
    List<CatalogEntry> groupL = new ArrayList<CatalogEntry>();;
    Map<String, CatalogItem> groupM = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupN = new TreeMap<String, CatalogItem>();;
    List<CatalogItem> groupO = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupP = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupQ = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupR = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupS = new ArrayList<CatalogItem>();;
    Map<String, CatalogItem> groupT = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupU = new TreeMap<String, CatalogItem>();;
    List<CatalogItem> groupV = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupW = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupX = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupY = new ArrayList<CatalogItem>();;

    /**
     * groupZ to groupe0 follow the same pattern: groupb0 and groupc0 are keyed maps and the other
     * four are ordered lists.
     */
    List<CatalogItem> groupZ = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupa0 = new ArrayList<CatalogItem>();;
    Map<String, CatalogItem> groupb0 = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupc0 = new TreeMap<String, CatalogItem>();;
    List<CatalogItem> groupd0 = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupe0 = new ArrayList<CatalogItem>();;

    /**
     * Appends without checking for duplicates or null; an ArrayList accepts null, so a null item
     * is stored as it is and reaches callers of the getter.
     */
    public void addGroupa0(CatalogItem item) {
        groupa0.add(item);
    }

    /**
     * Returns the field itself, so adding to the returned list has the same effect as calling
     * addGroupa0, and the list is seen through every named view of this group.
     */
    public List<CatalogItem> getGroupa0() {
        return groupa0;
    }

    public void addGroupd0(CatalogItem item) {
        groupd0.add(item);
    }

    public List<CatalogItem> getGroupd0() {
        return groupd0;
    }

    /**
     * Keys the item by its getCode() value at the moment of the call. A second item with the same
     * code replaces the first, so the map holds at most one item per code. A null item fails at
     * getCode(), and a null code makes TreeMap throw NullPointerException under natural ordering.
     */
    public void putGroupb0(CatalogItem item) {
        groupb0.put(item.getCode(), item);
    }

    /**
     * The live map is returned, so a put or remove through it changes the catalog directly and is
     * not subject to the keying done in putGroupb0.
     */
    public Map<String, CatalogItem> getGroupb0() {
        return groupb0;
    }

    public void putGroupc0(CatalogItem item) {
        groupc0.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupc0() {
        return groupc0;
    }

    public void addGroupe0(CatalogItem item) {
        groupe0.add(item);
    }

    public List<CatalogItem> getGroupe0() {
        return groupe0;
    }

    /**
     * Same append pattern as every list group; groupA is also reached through getGasBillTypes and
     * getGasBillOptions, which return this same list.
     */
    public void addGroupA(CatalogItem item) {
        groupA.add(item);
    }

    public List<CatalogItem> getGroupA() {
        return groupA;
    }

    public void addGroupB(CatalogItem item) {
        groupB.add(item);
    }

    public List<CatalogItem> getGroupB() {
        return groupB;
    }

    public void addGroupC(CatalogItem item) {
        groupC.add(item);
    }

    public List<CatalogItem> getGroupC() {
        return groupC;
    }

    public void addGroupD(CatalogItem item) {
        groupD.add(item);
    }

    public List<CatalogItem> getGroupD() {
        return groupD;
    }

    public void addGroupE(CatalogItem item) {
        groupE.add(item);
    }

    public List<CatalogItem> getGroupE() {
        return groupE;
    }

    public void addGroupF(CatalogItem item) {
        groupF.add(item);
    }

    public List<CatalogItem> getGroupF() {
        return groupF;
    }

    public void addGroupG(CatalogItem item) {
        groupG.add(item);
    }

    public List<CatalogItem> getGroupG() {
        return groupG;
    }

    /**
     * Items whose code was never set all share the default code, so each one put here replaces the
     * previous one and only the last remains.
     */
    public void putGroupH(CatalogItem item) {
        groupH.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupH() {
        return groupH;
    }

    public void putGroupI(CatalogItem item) {
        groupI.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupI() {
        return groupI;
    }

    /**
     * Takes CatalogEntry rather than CatalogItem; entries are not keyed, so two entries with the
     * same name both stay in the list.
     */
    public void addGroupJ(CatalogEntry item) {
        groupJ.add(item);
    }

    public List<CatalogEntry> getGroupJ() {
        return groupJ;
    }

    public void addGroupK(CatalogEntry item) {
        groupK.add(item);
    }

    public List<CatalogEntry> getGroupK() {
        return groupK;
    }

    public void addGroupL(CatalogEntry item) {
        groupL.add(item);
    }

    public List<CatalogEntry> getGroupL() {
        return groupL;
    }

    /**
     * Like every put method, this reads the code once; changing an item's code after it is stored
     * leaves it under its old key.
     */
    public void putGroupM(CatalogItem item) {
        groupM.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupM() {
        return groupM;
    }

    public void putGroupN(CatalogItem item) {
        groupN.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupN() {
        return groupN;
    }

    public void addGroupO(CatalogItem item) {
        groupO.add(item);
    }

    public List<CatalogItem> getGroupO() {
        return groupO;
    }

    public void addGroupP(CatalogItem item) {
        groupP.add(item);
    }

    public List<CatalogItem> getGroupP() {
        return groupP;
    }

    public void addGroupQ(CatalogItem item) {
        groupQ.add(item);
    }

    public List<CatalogItem> getGroupQ() {
        return groupQ;
    }

    public void addGroupR(CatalogItem item) {
        groupR.add(item);
    }

    public List<CatalogItem> getGroupR() {
        return groupR;
    }

    public void addGroupS(CatalogItem item) {
        groupS.add(item);
    }

    public List<CatalogItem> getGroupS() {
        return groupS;
    }

    public void putGroupT(CatalogItem item) {
        groupT.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupT() {
        return groupT;
    }

    public void putGroupU(CatalogItem item) {
        groupU.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupU() {
        return groupU;
    }

    public void addGroupV(CatalogItem item) {
        groupV.add(item);
    }

    public List<CatalogItem> getGroupV() {
        return groupV;
    }

    public void addGroupW(CatalogItem item) {
        groupW.add(item);
    }

    public List<CatalogItem> getGroupW() {
        return groupW;
    }

    public void addGroupX(CatalogItem item) {
        groupX.add(item);
    }

    public List<CatalogItem> getGroupX() {
        return groupX;
    }

    public void addGroupY(CatalogItem item) {
        groupY.add(item);
    }

    public List<CatalogItem> getGroupY() {
        return groupY;
    }

    public void addGroupZ(CatalogItem item) {
        groupZ.add(item);
    }

    public List<CatalogItem> getGroupZ() {
        return groupZ;
    }


    /**
     * groupi and the other lowercase fields are declared after the methods. Java runs all field
     * initializers at construction, before any method can be called, so these maps already exist
     * when the put methods run.
     */
    public void putGroupi(CatalogItem item) {
        groupi.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupi() {
        return groupi;
    }

    public void putGroupj(CatalogItem item) {
        groupj.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupj() {
        return groupj;
    }

    public void putGroupk(CatalogItem item) {
        groupk.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupk() {
        return groupk;
    }

    public void putGroupl(CatalogItem item) {
        groupl.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupl() {
        return groupl;
    }

    public void putGroupm(CatalogItem item) {
        groupm.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupm() {
        return groupm;
    }

    public void putGroupn(CatalogItem item) {
        groupn.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupn() {
        return groupn;
    }

    public void putGroupo(CatalogItem item) {
        groupo.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupo() {
        return groupo;
    }

    public void putGroupp(CatalogItem item) {
        groupp.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupp() {
        return groupp;
    }

    /**
     * groupq is a list even though the lowercase groups before it are maps, so this method
     * appends, where the lowercase put methods above it store by key.
     */
    public void addGroupq(CatalogItem item) {
        groupq.add(item);
    }

    public List<CatalogItem> getGroupq() {
        return groupq;
    }

    public void addGroupr(CatalogItem item) {
        groupr.add(item);
    }

    public List<CatalogItem> getGroupr() {
        return groupr;
    }

    public void addGroups(CatalogItem item) {
        groups.add(item);
    }

    public List<CatalogItem> getGroups() {
        return groups;
    }

    public void addGroupt(CatalogItem item) {
        groupt.add(item);
    }

    public List<CatalogItem> getGroupt() {
        return groupt;
    }

    public void addGroupu(CatalogItem item) {
        groupu.add(item);
    }

    public List<CatalogItem> getGroupu() {
        return groupu;
    }

    public void addGroupv(CatalogItem item) {
        groupv.add(item);
    }

    public List<CatalogItem> getGroupv() {
        return groupv;
    }

    public void addGroupw(CatalogItem item) {
        groupw.add(item);
    }

    public List<CatalogItem> getGroupw() {
        return groupw;
    }

    public void addGroupx(CatalogItem item) {
        groupx.add(item);
    }

    public List<CatalogItem> getGroupx() {
        return groupx;
    }

    public void addGroupy(CatalogItem item) {
        groupy.add(item);
    }

    public List<CatalogItem> getGroupy() {
        return groupy;
    }

    public void addGroupz(CatalogItem item) {
        groupz.add(item);
    }

    public List<CatalogItem> getGroupz() {
        return groupz;
    }

    /**
     * groupa is the map behind the four SEX named views, so an item put here is visible through
     * getSexTypes, getSexItems, getSexOptions and getGenderItems.
     */
    public void putGroupa(CatalogItem item) {
        groupa.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupa() {
        return groupa;
    }

    public void putGroupb(CatalogItem item) {
        groupb.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupb() {
        return groupb;
    }

    public void putGroupc(CatalogItem item) {
        groupc.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupc() {
        return groupc;
    }

    public void putGroupd(CatalogItem item) {
        groupd.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupd() {
        return groupd;
    }


    public void putGroupe(CatalogItem item) {
        groupe.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGroupe() {
        return groupe;
    }

    public void putGroupf(CatalogItem item) {
        groupf.put(item.getCode(), item);
    }

    public void putGroupg(CatalogItem item) {
        groupg.put(item.getCode(), item);
    }

    /**
     * grouph also backs getCardTypes, getCardTypeOptions, getMasterItems and getExtraCardSelTypes.
     */
    public void putGrouph(CatalogItem item) {
        grouph.put(item.getCode(), item);
    }

    public Map<String, CatalogItem> getGrouph() {
        return grouph;
    }




    /**
     * Declared after the methods but still initialized at construction, in declaration order
     * together with the fields at the top of the class.
     */
    Map<String, CatalogItem> groupa = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupb = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupc = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupd = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupe = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupf = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupg = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> grouph = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupi = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupj = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupk = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupl = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupm = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupn = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupo = new TreeMap<String, CatalogItem>();;
    Map<String, CatalogItem> groupp = new TreeMap<String, CatalogItem>();;
    /**
     * groupq to groupz are ArrayLists, unlike groupa to groupp directly above them, which are
     * TreeMaps.
     */
    List<CatalogItem> groupq = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupr = new ArrayList<CatalogItem>();;
    List<CatalogItem> groups = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupt = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupu = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupv = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupw = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupx = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupy = new ArrayList<CatalogItem>();;
    List<CatalogItem> groupz = new ArrayList<CatalogItem>();;



    /*
     * Named views of the groups, one block per master.xml section (MasterDataLoader fills each
     * group from the section named in its comment). Several screens name the same group
     * differently; each name returns the same live collection.
     */

    // SEX -> groupa
    public Map<String, CatalogItem> getSexTypes() {
        // All four SEX names return the same TreeMap, so each one iterates in code order and sees
        // every change made through the others.
        return groupa;
    }
    public Map<String, CatalogItem> getSexItems() {
        return groupa;
    }
    public Map<String, CatalogItem> getSexOptions() {
        return groupa;
    }
    public Map<String, CatalogItem> getGenderItems() {
        return groupa;
    }

    // NENGO -> groupq
    public List<CatalogItem> getEras() {
        // NENGO and SHOTE_NENGO are separate groups, groupq and groupr, so the era getters here
        // share no data with getEraOptions and its aliases below.
        return groupq;
    }
    public List<CatalogItem> getNengoItems() {
        return groupq;
    }
    public List<CatalogItem> getEraItems() {
        return groupq;
    }

    // SHOTE_NENGO -> groupr
    public List<CatalogItem> getEraOptions() {
        // getEraOptions, getLiveStartEraOptions, getEraList and getEraOptionList all return
        // groupr, not the groupq list returned by getEras.
        return groupr;
    }
    public List<CatalogItem> getLiveStartEraOptions() {
        return groupr;
    }
    public List<CatalogItem> getEraList() {
        return groupr;
    }
    public List<CatalogItem> getEraOptionList() {
        return groupr;
    }

    // ADDR -> groupD
    public List<CatalogItem> getPrefectures() {
        // groupD is a plain list, so prefectures come out in insertion order, not sorted by code,
        // and a lookup by code needs a scan.
        return groupD;
    }
    public List<CatalogItem> getPrefectureItems() {
        return groupD;
    }
    public List<CatalogItem> getStateList() {
        return groupD;
    }
    public List<CatalogItem> getAreas() {
        return groupD;
    }

    // JOB -> groups
    public List<CatalogItem> getJobs() {
        return groups;
    }
    public List<CatalogItem> getOccupations() {
        return groups;
    }

    // JOB_DETAIL -> groupt
    public List<CatalogItem> getJobDetails() {
        return groupt;
    }

    // JOB_CON -> groupb
    public Map<String, CatalogItem> getContactTypes() {
        // The contact type map, groupb, is keyed by code, so a selected contact type can be found
        // with a single get rather than a scan.
        return groupb;
    }

    // DPURPOSE -> groupu
    public List<CatalogItem> getDealPurposes() {
        return groupu;
    }
    public List<CatalogItem> getPurposeOptions() {
        return groupu;
    }

    // CARD_TYPE -> grouph
    public Map<String, CatalogItem> getCardTypes() {
        // getMasterItems and getExtraCardSelTypes are further names for this CARD_TYPE map,
        // grouph, while getCardSelTypes and its variants below return groupj instead.
        return grouph;
    }
    public Map<String, CatalogItem> getCardTypeOptions() {
        return grouph;
    }
    public Map<String, CatalogItem> getMasterItems() {
        return grouph;
    }
    public Map<String, CatalogItem> getExtraCardSelTypes() {
        return grouph;
    }

    // DISP_CARD_TYPE -> groupi
    public Map<String, CatalogItem> getOptionItems() {
        // getOptionItems returns groupi, a map separate from both grouph above and groupj below.
        return groupi;
    }

    // CARD_TYPE_JCB -> groupj
    public Map<String, CatalogItem> getJcbCardTypes() {
        return groupj;
    }
    public Map<String, CatalogItem> getJcbCardTypeOptions() {
        return groupj;
    }
    public Map<String, CatalogItem> getCardSelTypes() {
        return groupj;
    }
    public Map<String, CatalogItem> getCardSelTypeItems() {
        return groupj;
    }
    public Map<String, CatalogItem> getCardSelTypeOptions() {
        return groupj;
    }

    // JOB_NAME -> groupv
    public List<CatalogItem> getBusinessTypes() {
        return groupv;
    }
    public List<CatalogItem> getBusinessList() {
        return groupv;
    }

    // JOB_JGY -> groupw
    public List<CatalogItem> getEmployeeCounts() {
        return groupw;
    }
    public List<CatalogItem> getEmployeeCountList() {
        return groupw;
    }

    // JOB_SIHON -> groupx
    public List<CatalogItem> getCapitalTypes() {
        return groupx;
    }
    public List<CatalogItem> getCapitalList() {
        return groupx;
    }

    // MARITAL -> groupc
    public Map<String, CatalogItem> getMaritalTypes() {
        return groupc;
    }
    public Map<String, CatalogItem> getMaritalOptions() {
        return groupc;
    }

    // HOUSE -> groupy
    public List<CatalogItem> getHouseTypes() {
        return groupy;
    }
    public List<CatalogItem> getHouseOptions() {
        return groupy;
    }

    // YESNO -> groupd
    public Map<String, CatalogItem> getHouseMoneyTypes() {
        // Both YESNO names return groupd, keyed by code, so the two views always list the same
        // choices in the same order.
        return groupd;
    }
    public Map<String, CatalogItem> getHouseLoanOptions() {
        return groupd;
    }

    // ETC -> groupe
    public Map<String, CatalogItem> getEtcCardRequestTypes() {
        return groupe;
    }
    public Map<String, CatalogItem> getEtcRequestOptions() {
        return groupe;
    }

    // CARDCASH -> groupl
    public Map<String, CatalogItem> getEtcCashingTypes() {
        return groupl;
    }
    public Map<String, CatalogItem> getCashingOptions() {
        return groupl;
    }

    // ELECT -> groupz
    public List<CatalogItem> getElectricBillTypes() {
        return groupz;
    }
    public List<CatalogItem> getElectricBillOptions() {
        return groupz;
    }

    // GAS -> groupA
    public List<CatalogItem> getGasBillTypes() {
        return groupA;
    }
    public List<CatalogItem> getGasBillOptions() {
        return groupA;
    }

    // WATER -> groupB
    public List<CatalogItem> getWaterBillTypes() {
        return groupB;
    }
    public List<CatalogItem> getWaterBillOptions() {
        return groupB;
    }

    // BROAD -> groupC
    public List<CatalogItem> getBroadcastingBillTypes() {
        return groupC;
    }
    public List<CatalogItem> getBroadcastingBillOptions() {
        return groupC;
    }

    // SUICA -> groupm
    public Map<String, CatalogItem> getSuicaAutoChargeTypes() {
        return groupm;
    }
    public Map<String, CatalogItem> getSuicaAutoFlags() {
        return groupm;
    }

    // AGERRMENT -> groupp
    public Map<String, CatalogItem> getAgreementTypes() {
        return groupp;
    }
    public Map<String, CatalogItem> getAgreementItems() {
        return groupp;
    }

    // EXI_ENTRY -> groupn
    public Map<String, CatalogItem> getExistEntryTypes() {
        return groupn;
    }
    public Map<String, CatalogItem> getExistEntryOptions() {
        return groupn;
    }

    // TOKYO_CITY -> groupE
    public List<CatalogItem> getCities13() {
        // Each city list is its own group, and nothing in this class links a prefecture in groupD
        // to one of these lists.
        return groupE;
    }

    // KANAGAWA_CITY -> groupF
    public List<CatalogItem> getCities14() {
        return groupF;
    }

    // OOSAKA_CITY -> groupG
    public List<CatalogItem> getCities27() {
        return groupG;
    }

    // JCBDEBIT_TYPE -> groupH
    public Map<String, CatalogItem> getJcbDebitTypes() {
        return groupH;
    }

    // CARDLOAN_TYPE -> groupI
    public Map<String, CatalogItem> getCardloanTypes() {
        return groupI;
    }

    // LIMIT_1 -> groupJ
    public List<CatalogEntry> getAmountOptions1() {
        // The three LIMIT getters return CatalogEntry lists; getAmountOptions further down is a
        // different view that returns the CatalogItem list groupR.
        return groupJ;
    }

    // LIMIT_2 -> groupK
    public List<CatalogEntry> getAmountOptions2() {
        return groupK;
    }

    // LIMIT_3 -> groupL
    public List<CatalogEntry> getAmountOptions3() {
        return groupL;
    }

    // CARDLOAN_SWING -> groupM
    public Map<String, CatalogItem> getCardloanSwingTypes() {
        return groupM;
    }
    public Map<String, CatalogItem> getSwingTypes() {
        return groupM;
    }

    // CARDLOAN_OVER -> groupN
    public Map<String, CatalogItem> getOverTypes() {
        return groupN;
    }

    // JOB_GROUP -> groupO
    public List<CatalogItem> getJobGroups() {
        return groupO;
    }

    // JOB_POST -> groupP
    public List<CatalogItem> getJobPosts() {
        return groupP;
    }

    // COM_FREQ -> groupQ
    public List<CatalogItem> getTransactionFrequencies() {
        return groupQ;
    }
    public List<CatalogItem> getFrequencyItems() {
        return groupQ;
    }
    public List<CatalogItem> getFrequencyOptions() {
        return groupQ;
    }

    // COM_AMO -> groupR
    public List<CatalogItem> getTransactionAmounts() {
        return groupR;
    }
    public List<CatalogItem> getMtAmountItems() {
        return groupR;
    }
    public List<CatalogItem> getAmountOptions() {
        // Returns groupR, the COM_AMO list, not one of the LIMIT lists returned by
        // getAmountOptions1 to getAmountOptions3.
        return groupR;
    }

    // DEAL_PURPOSE_FUND_TYPE -> groupS
    public List<CatalogItem> getDealFundTypes() {
        return groupS;
    }
    public List<CatalogItem> getFundTypeOptions() {
        return groupS;
    }

    // TRANSFER -> groupT
    public Map<String, CatalogItem> getMoneyTransferTypes() {
        return groupT;
    }
    public Map<String, CatalogItem> getMoneyTransferOptions() {
        return groupT;
    }
    public Map<String, CatalogItem> getValidationOptions() {
        // getValidationOptions is a third name for the TRANSFER map, groupT, so it lists the same
        // items in the same code order as getMoneyTransferTypes.
        return groupT;
    }

    // LARGE_DEAL -> groupU
    public Map<String, CatalogItem> getLargeDealTypes() {
        return groupU;
    }
    public Map<String, CatalogItem> getLargeDealOptions() {
        return groupU;
    }

    // MT_SEND_DEAL_PURPOSE -> groupV
    public List<CatalogItem> getSendPurposes() {
        return groupV;
    }
    public List<CatalogItem> getSendDealPurposeItems() {
        return groupV;
    }

    // MT_REC_DEAL_PURPOSE -> groupW
    public List<CatalogItem> getReceivePurposes() {
        return groupW;
    }
    public List<CatalogItem> getRecDealPurposeItems() {
        return groupW;
    }

    // MT_COUNTRY_COUNT -> groupX
    public List<CatalogItem> getCountryCountItems() {
        return groupX;
    }
    public List<CatalogItem> getTransferCountries() {
        return groupX;
    }

    // MT_FUND_TYPE -> groupY
    public List<CatalogItem> getMtFundTypes() {
        return groupY;
    }
    public List<CatalogItem> getMtFundTypeItems() {
        return groupY;
    }

    // LD_AMOUNT -> groupZ
    public List<CatalogItem> getLargeDealAmounts() {
        return groupZ;
    }
    public List<CatalogItem> getLdAmountItems() {
        return groupZ;
    }

    // LD_FUND_TYPE -> groupa0
    public List<CatalogItem> getLargeDealFundTypes() {
        return groupa0;
    }
    public List<CatalogItem> getLdFundTypeItems() {
        return groupa0;
    }

    // JCBDEBIT_MOB_PAY_REQ -> groupb0
    public Map<String, CatalogItem> getMobilePayRequestTypes() {
        return groupb0;
    }
    public Map<String, CatalogItem> getMobPayReqOptions() {
        return groupb0;
    }

    // JCBDEBIT_FAM_CD_REQ -> groupc0
    public Map<String, CatalogItem> getFamilyCardRequestTypes() {
        return groupc0;
    }
    public Map<String, CatalogItem> getFamilyCardReqOptions() {
        return groupc0;
    }

    // JCBDEBIT_MOB_CARR -> groupd0
    public List<CatalogItem> getMobileCarriers() {
        return groupd0;
    }

    // JCBCDEBIT_FAM_REL -> groupe0
    public List<CatalogItem> getFamilyRelations() {
        return groupe0;
    }


    /**
     * Every field starts as an empty string, so the getters return non-null values unless a setter
     * was passed null. The put methods read the code only when the item is stored, so set the code
     * before putting the item into a map group.
     */
    public static class CatalogItem {
        private String code = "";
        private String label = "";
        private String value = "";

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getCode() {
            return code;
        }

        /**
         * Changing the code of an item already stored in a map group leaves it under its old key,
         * so a lookup by the new code misses it.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    /**
     * Only name and title are stored. setSubtitle and setNotes take a value and keep nothing, so
     * such values cannot be read back from an entry.
     */
    public static class CatalogEntry {
        private String name = "";
        private String title = "";

        public String getTitle() {
            return title;
        }

        public void setSubtitle(String subtitle) {
        }

        public String getName() {
            return name;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setNotes(String notes) {
        }

        public void setName(String name) {
            this.name = name;
        }
    }

}
