package stubserver;

/**
 * Stand-in for the bank's app servers. setting.xml, the notices, the debit campaign and the
 * banners are data files (stubs/server/data/app.bank.example); each flow's endpoints are in a
 * class of its own, registered here with {@link StubServer}.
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
