package stubserver;

/**
 * Stand-in for the bank's app servers. setting.xml and the notices (app.bank.example), the debit
 * campaign (openaccount.example) and its banners (account.bank.example) are data files under
 * stubs/server/data; each flow's endpoints are in a class of its own, registered here with
 * {@link StubServer}.
 */
final class BankServer {

    private BankServer() {
    }

    static void register() {
        BankOpenAccount.register();
        BankMyNumber.register();
        BankChange.register();
    }
}
