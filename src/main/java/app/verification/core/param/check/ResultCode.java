package app.verification.core.param.check;

/**
 * Result of the local validation of the SDK's wrapper parameters and server responses: SUCCESS,
 * or the number of the check that failed. Each API wrapper maps these to its own ErrorCode.
 * Not the network status (app.verification.result.ResultCode).
 */
public enum ResultCode {
    SUCCESS,
    E200, E201, E202, E203, E204, E205, E206, E207, E208, E209, E210, E211, E212, E213, E214, E215, E216,
    E217, E218, E219, E220, E221, E222, E223, E224, E225, E226, E227, E228, E229, E230, E231, E232, E233,
    E251, E252, E253, E254, E255, E256, E257, E258, E259, E260, E261, E262, E263, E264, E265, E266;
}
